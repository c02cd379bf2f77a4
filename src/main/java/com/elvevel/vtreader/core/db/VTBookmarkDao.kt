/*
 * Room access to vt_bookmark rows, each keyed by book, href, chapter index and sub-page index. A
 * page's bookmark state is exposed as a live count, and deletes can target one page, one href or a
 * whole book.
 */
package com.elvevel.vtreader.core.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvevel.vtreader.core.model.VTBookmark

@Dao
interface VTBookmarkDao {
    /**
     * REPLACE overwrites a conflicting row rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addBookmark(bookmark: VTBookmark)

    @Query("SELECT * FROM vt_bookmark WHERE book_id is :bookId")
    fun getBookmarks(bookId: Int): LiveData<List<VTBookmark>>

    /**
     * The count is observed as LiveData, so a value above zero means the page is currently
     * bookmarked.
     */
    @Query("SELECT COUNT(*) FROM vt_bookmark WHERE book_id is :bookId AND href is :href AND chapter_index is :chapterIndex AND sub_page_index is :subPageIndex")
    fun checkIfBookmarkAvailable(bookId: Int, href: String, chapterIndex: Int, subPageIndex: Int): LiveData<Int>

    /**
     * Removes every bookmark of the book under this href.
     */
    @Query("DELETE FROM vt_bookmark WHERE book_id is :bookId AND href is :href")
    fun deleteAllBookmarks(bookId: Int, href: String)

    @Query("DELETE FROM vt_bookmark WHERE book_id is :id")
    fun deleteAllBookmarksById(id: Int)

    @Query("DELETE FROM vt_bookmark WHERE book_id is :bookId AND chapter_index is :chapterIndex AND sub_page_index is :subPageIndex")
    fun deleteBookmark(bookId: Int, href: String, chapterIndex: Int, subPageIndex: Int)

    /**
     * Deletes by the entity's primary key.
     */
    @Delete
    fun deleteBookmark(bookmark: VTBookmark)
}
