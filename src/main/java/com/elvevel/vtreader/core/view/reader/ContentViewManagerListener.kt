/*
 * Callbacks from a content view manager to its host. They cover chapter links and index, page
 * numbers, bookmark and drawing checks per sub-page, and chapter titles. They also cover highlight
 * storage and note dialogs, viewport geometry for a display unit, loading state, and showing the
 * menu, slider and page numbers.
 */
package com.elvevel.vtreader.core.view.reader

import android.graphics.Rect
import com.folioreader.model.DisplayUnit

interface ContentViewManagerListener {

    fun getChapterHref(href: String)
    fun updateChapterIndex(pageNumber: Int)
    fun updatePageNumber(pages: Int, position: Int)
    fun checkDrawing(subPage: Int)
    fun checkBookmark(subPage: Int)
    fun updateChapterText(chapterName: String)
    fun showNoteDialog(highlightId: String)
    /**
     * Takes the new range string and the rangy held so far, and returns a String.
     */
    fun storeHighlight(newRangy: String, oldRangy: String): String
    fun getSubtopicId(): String
    fun getHighlightedWord(): String
    fun getExistingRangy(): String
    fun resetHighlightId()
    fun resetSubTopicId()
    fun getViewportRect(unit: DisplayUnit): Rect?
    fun collapseMainMenu()
    fun displayLoading(display: Boolean)
    fun showPageSlider(display: Boolean)
    fun isPageSliderShowing(): Boolean
    fun showChapterAndPageNumber(show: Boolean)
}
