/*
 * Room access to vt_drawing rows, each identified by book, href, chapter index and sub-page index.
 * Drawings can be read per book, per page or per chapter, either as LiveData for observing or as
 * one-shot results. Deletes can target one page, one href or a whole book.
 */
package com.elvevel.vtreader.core.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvevel.vtreader.core.model.VTDrawing

@Dao
interface VTDrawingDao {
    /**
     * REPLACE overwrites an existing drawing that conflicts with the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addDrawing(drawing: VTDrawing)

    @Query("SELECT * FROM vt_drawing WHERE book_id is :bookId")
    fun getDrawings(bookId: Int): LiveData<List<VTDrawing>>

    /**
     * Observes the drawing stored for exactly this page.
     */
    @Query("SELECT * FROM vt_drawing WHERE book_id is :bookId AND href is :href AND chapter_index is :chapterIndex AND sub_page_index is :subPageIndex")
    fun checkIfDrawingAvailable(bookId: Int, href: String, chapterIndex: Int, subPageIndex: Int): LiveData<VTDrawing>

    /**
     * Clears all drawings of the book under one href.
     */
    @Query("DELETE FROM vt_drawing WHERE book_id is :bookId AND href is :href")
    fun deleteAllDrawings(bookId: Int, href: String)

    @Query("DELETE FROM vt_drawing WHERE book_id is :id")
    fun deleteAllDrawingsById(id: Int)

    @Query("DELETE FROM vt_drawing WHERE book_id is :bookId AND chapter_index is :chapterIndex AND sub_page_index is :subPageIndex")
    fun deleteDrawing(bookId: Int, href: String, chapterIndex: Int, subPageIndex: Int)

    /**
     * One-shot read of a single sub-page's drawing; returns null when that page has none.
     */
    @Query("SELECT * FROM vt_drawing WHERE book_id is :bookId AND chapter_index is :chapterIndex AND sub_page_index is :subPageIndex")
    fun checkAllDrawingInChapter(bookId: Int, chapterIndex: Int, subPageIndex: Int): VTDrawing?

    @Query("SELECT * FROM vt_drawing WHERE book_id is :bookId AND chapter_index is :chapterIndex")
    fun checkAllDrawingInChapter(bookId: Int, chapterIndex: Int): List<VTDrawing>

    /**
     * LiveData form of the chapter-wide query above, re-emitted whenever vt_drawing changes.
     */
    @Query("SELECT * FROM vt_drawing WHERE book_id is :bookId AND chapter_index is :chapterIndex")
    fun checkAllDrawingInChapterData(bookId: Int, chapterIndex: Int): LiveData<List<VTDrawing>>

    /**
     * Deletes by the entity's primary key.
     */
    @Delete
    fun deleteDrawing(drawing: VTDrawing)
}
