/*
 * Room access to book_data rows, which are found by book_id or by file_path. deleteBookData does a
 * lookup and a delete in sequence and returns the id it removed. Reading position and the stored
 * EpubPublication can each be updated in place without rewriting the whole row.
 */
package com.elvevel.vtreader.core.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.elvevel.vtreader.core.model.VTBook

import org.readium.r2_streamer.model.publication.EpubPublication

@Dao
abstract class VTBookDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(vtBook: VTBook)

    @Query("DELETE FROM book_data WHERE book_id is :id")
    abstract fun deleteBook(id: Int)

    @Query("DELETE FROM book_data WHERE file_path is :filepath")
    abstract fun deleteBook(filepath: String)

    /**
     * Looks up the row by file path, deletes it by its id and returns that id.
     */
    open fun deleteBookData(filepath: String): Int {
        val book = getVtBookItem(filepath)
        deleteBook(book.id)
        return book.id
    }

    /**
     * Writes both reading-position columns in one statement, so chapter and sub-page always change
     * together.
     */
    @Query("UPDATE book_data SET last_chapter = :chapterIndex, last_sub_page = :pageIndex WHERE book_id is :id")
    abstract fun updateLastPage(id: Int, chapterIndex: Int, pageIndex: Int)

    /**
     * The LiveData emits null while no row has this file path.
     */
    @Query("SELECT * FROM book_data WHERE file_path is :filepath")
    abstract fun getVtBook(filepath: String): LiveData<VTBook?>

    @Query("SELECT * FROM book_data WHERE file_path is :filepath")
    abstract fun getVtBookItem(filepath: String): VTBook

    @Query("SELECT * FROM book_data")
    abstract fun getAllVTBooksData(): LiveData<List<VTBook>>

    @Update
    abstract fun update(vtBook: VTBook)

    /**
     * The EpubPublication is written through the EpubPublicationConverter registered on
     * VTBookDatabase.
     */
    @Query("UPDATE book_data SET epub_publication = :epubPublication WHERE book_id is :id")
    abstract fun updateEpubPublication(id: Int, epubPublication: EpubPublication)
}
