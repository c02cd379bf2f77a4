/*
 * Application-scoped view model that fetches the two tab queries once in its constructor. Every
 * observer of a tab therefore shares one Room-backed LiveData that emits again when the table
 * changes, and writes are queued on BookDatabase.IO.
 */
package com.example.efernandez.seameo.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.example.efernandez.seameo.Database.BookDatabase;
import com.example.efernandez.seameo.Interface.BookDao;
import com.example.efernandez.seameo.Models.Book;

import java.util.List;

/**
 * The books of the two tabs, read from BookDao.
 */
public class BookViewModel extends AndroidViewModel {
    private final BookDao bookDao;
    private final LiveData<List<Book>> collectionBooks;
    private final LiveData<List<Book>> downloadBooks;

    public BookViewModel(@NonNull Application application) {
        super(application);
        // Passing the Application keeps this on the same database instance as the activity.
        bookDao = BookDatabase.getInstance(application).bookDao();
        collectionBooks = bookDao.getCollectionBooks();
        downloadBooks = bookDao.getDownloadBooks();
    }

    public LiveData<List<Book>> getCollectionBooksLiveData() {
        return collectionBooks;
    }

    public LiveData<List<Book>> getDownloadBooksLiveData() {
        return downloadBooks;
    }

    /**
     * Stores an imported book, off the main thread.
     */
    public void getImportedBooks(final Book book) {
        // Queued after any earlier writes on the single IO thread; the tabs see the new row
        // through their LiveData.
        BookDatabase.IO.execute(() -> bookDao.insertImported(book));
    }
}
