package com.example.efernandez.seameo.Interface;

import androidx.lifecycle.LiveData;

import com.example.efernandez.seameo.Models.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for stored books; rowId is the local key, while sampleId and id in update methods
 * are passed straight through to the implementation.
 */
public interface BookDao {
    void insert(Book book);

    void insertImported(Book book);

    void update(Book book);

    /**
     * Stores a new progress value for the book with the given rowId.
     */
    void updateBook(int rowId, int progress);

    void deleteBook(ArrayList<Book> books);

    void deleteSelected();

    void deleteBookById(int rowId);

    void deleteAllNotDownloaded();

    void deleteAll();

    /**
     * Marks or unmarks one row for deletion; deleteSelected and getBooksForDeletion act on the
     * rows flagged this way.
     */
    void selectToBeDeleted(boolean isSelected, int rowId);

    /**
     * Observable query; observers receive a new list whenever the underlying rows change.
     */
    LiveData<List<Book>> getAllBooks();

    /**
     * Plain list rather than LiveData, so callers get a single snapshot.
     */
    List<Book> getBooksForDeletion();

    LiveData<List<Book>> getDownloadBooks();

    LiveData<List<Book>> getCollectionBooks();

    void updateCover(String tobeUpdatedCover, int sampleId);

    void updateAuthor(String tobeUpdatedAuthor, int sampleId);

    void updateTitle(String tobeUpdatedTitle, int sampleId);

    void updateDescription(String tobeUpdatedDescription, int sampleId);

    void insertFilePath(String filePath, int rowId);

    void updateBookToDownloaded(boolean download, int id);

    /**
     * Observable count rather than a list of rows.
     */
    LiveData<Integer> getAllTrueRows();

    void selectAllItems(boolean isSelected);

    void clearAllProgress();
}
