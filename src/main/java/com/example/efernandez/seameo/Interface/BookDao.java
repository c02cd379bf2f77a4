package com.example.efernandez.seameo.Interface;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.efernandez.seameo.Models.Book;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface BookDao {
    /**
     * Replaces any row whose primary key matches, so a Book that already has a rowId overwrites
     * that row. A null rowId lets Room generate a new key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Book book);

    /**
     * Uses Room's default ABORT strategy, so a primary-key clash throws instead of replacing the
     * row.
     */
    @Insert
    void insertImported(Book book);

    @Update
    void update(Book book);

    @Query("UPDATE books SET progress = :progress WHERE rowId = :rowId")
    void updateBook(int rowId, int progress);

    @Delete
    void deleteBook(ArrayList<Book> books);

    @Query("DELETE FROM books WHERE isSelected = 1")
    void deleteSelected();

    @Query("DELETE FROM books WHERE rowId = :rowId")
    void deleteBookById(int rowId);

    @Query("DELETE FROM books WHERE isDownloaded = 0")
    void deleteAllNotDownloaded();

    @Query("DELETE FROM books")
    void deleteAll();

    /**
     * Flags one row; selectAllItems sets the same flag on every row at once.
     */
    @Query("UPDATE books SET isSelected = :isSelected WHERE rowId = :rowId")
    void selectToBeDeleted(boolean isSelected, int rowId);

    @Query("SELECT * FROM books")
    LiveData<List<Book>> getAllBooks();

    @Query("SELECT * FROM books WHERE isSelected = 1")
    List<Book> getBooksForDeletion();

    /**
     * A row qualifies when either URL is non-null, whatever its isDownloaded value.
     */
    @Query("SELECT * FROM books WHERE epubURL IS NOT NULL OR pdfURL IS NOT NULL")
    LiveData<List<Book>> getDownloadBooks();

    @Query("SELECT * FROM books WHERE isDownloaded = 1")
    LiveData<List<Book>> getCollectionBooks();

    @Query("UPDATE books SET cover = :tobeUpdatedCover WHERE id = :sampleId")
    void updateCover(String tobeUpdatedCover, int sampleId);

    @Query("UPDATE books SET author = :tobeUpdatedAuthor WHERE id = :sampleId")
    void updateAuthor(String tobeUpdatedAuthor, int sampleId);

    @Query("UPDATE books SET title = :tobeUpdatedTitle WHERE id = :sampleId")
    void updateTitle(String tobeUpdatedTitle, int sampleId);

    @Query("UPDATE books SET description = :tobeUpdatedDescription WHERE id = :sampleId")
    void updateDescription(String tobeUpdatedDescription, int sampleId);

    @Query("UPDATE books SET filePath = :filePath WHERE rowId = :rowId")
    void insertFilePath(String filePath, int rowId);

    @Query("UPDATE books SET isDownloaded = :download WHERE rowId = :id")
    void updateBookToDownloaded(boolean download, int id);

    @Query("SELECT COUNT(*) FROM books WHERE isSelected = 1")
    LiveData<Integer> getAllTrueRows();

    @Query("UPDATE books SET isSelected = :isSelected")
    void selectAllItems(boolean isSelected);

    /**
     * Only values from 1 to 99 inclusive are reset; 0 and 100 keep their values.
     */
    @Query("UPDATE books SET progress = 0 WHERE progress BETWEEN 1 AND 99")
    void clearAllProgress();
}
