/*
 * Room access to bookmark_table, where each row belongs to a book through pdf_id and to a page
 * through page_index. Reads come back either as a single nullable row or as an observable list for
 * a whole book.
 */
package com.elvevel.vtreader.core.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.elvevel.vtreader.core.model.PdfBookmark

@Dao
interface PdfBookmarkDao {
    @Query("SELECT * FROM bookmark_table WHERE pdf_id = :bookId AND page_index = :index")
    fun getBookmark(bookId: Int, index: Int): PdfBookmark?

    @Query("SELECT * FROM bookmark_table WHERE pdf_id = :bookId")
    fun getBookmarks(bookId: Int): LiveData<List<PdfBookmark>>

    /**
     * REPLACE deletes any conflicting row and then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBookmark(pdfBookmark: PdfBookmark)

    /**
     * Deletes by book and page index, whereas the overload below deletes by the entity's primary
     * key.
     */
    @Query("DELETE FROM bookmark_table WHERE pdf_id = :bookId AND page_index = :index")
    fun deleteBookmark(bookId: Int, index: Int)

    @Query("DELETE FROM bookmark_table WHERE pdf_id = :bookId")
    fun deleteAllBookmarksById(bookId: Int)

    @Delete
    fun deleteBookmark(pdfBookmark: PdfBookmark)

    @Update
    fun updateBookmark(pdfBookmark: PdfBookmark)
}
