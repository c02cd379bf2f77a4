/*
 * Declares what the adapter hands to each PageFragment as its chapter href listener: chapter
 * lookup by href, page and title display, viewport bounds in a DisplayUnit, and control toggling.
 */
package com.elvevel.vtreader.core.view.reader

import android.graphics.Rect

import com.folioreader.model.DisplayUnit

interface ReaderFragmentCallback {

    fun isPageSliderShowing(): Boolean

    fun getChapterLink(href: String)
    fun showPageSlider(show: Boolean)
    fun updatePageNumber(totalPages: Int, currentPage: Int)
    fun updateChapterText(chapterName: String?)
    fun showChapterAndPageNumber(show: Boolean)
    fun getViewportRect(unit: DisplayUnit): Rect
    fun collapseMainMenu()
    fun enableControls()
    fun disableControls()
    fun displayLoading(show: Boolean)
}
