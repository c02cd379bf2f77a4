/*
 * Room access to book_table, whose rows have a uid and are also looked up by the pair of username
 * and filePath. Callers can insert, delete or update single columns, and can read a row as
 * observable LiveData, as a one-shot nullable row, or as a match count.
 */
package com.elvevel.vtreader.core.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvevel.vtreader.core.model.PdfBook

@Dao
interface PdfBookDao {
    /**
     * IGNORE leaves an existing row untouched when the new row conflicts with it, and no exception
     * is thrown.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addPdfBook(pdfBook: PdfBook)

    /**
     * In SQLite, "is" compares like "=" but also treats two NULLs as equal.
     */
    @Query("DELETE FROM book_table WHERE uid is :id")
    fun deleteBookById(id: Int)

    @Query("DELETE FROM book_table WHERE username = :username AND filePath = :filePath")
    fun deleteBook(username: String, filePath: String)

    @Query("UPDATE book_table SET currentPage = :currentPage WHERE uid = :pdfId")
    fun updateCurrentPage(currentPage: Int, pdfId: Int)

    @Query("UPDATE book_table SET password = :password WHERE uid = :pdfId")
    fun updatePassword(password: String, pdfId: Int)

    @Query("SELECT * FROM book_table WHERE username = :username AND filePath = :filePath")
    fun getPdfBook(username: String, filePath: String): LiveData<PdfBook>

    /**
     * One-shot read of the same row; returns null when no row matches.
     */
    @Query("SELECT * FROM book_table WHERE username = :username AND filePath = :filePath")
    fun getPdfBookByFilePath(username: String, filePath: String): PdfBook?

    @Query("SELECT COUNT(uid) FROM book_table WHERE username = :username AND filePath = :filePath")
    fun getPdfCount(username: String, filePath: String): Int
}
