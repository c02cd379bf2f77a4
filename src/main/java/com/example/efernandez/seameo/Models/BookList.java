package com.example.efernandez.seameo.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The remote catalogue as APIInterface.getList() returns it: {"books": [ ...Book... ]}.
 */
public class BookList {
    /**
     * Gson fills this from the "books" key; it stays null when the key is absent.
     */
    @SerializedName("books")
    public List<Book> books;

    public List<Book> getBooks() {
        return books;
    }
}
