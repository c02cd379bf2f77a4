/*
 * Declares what a chapter page needs from its host: sub-page counts and navigation, page-number
 * and chapter-title updates, slider, loading and note-dialog display, and a reload.
 */
package com.elvevel.vtreader.core.view.reader

interface PageFragmentCallback {
    fun isPageSliderShowing(): Boolean
    fun getSubPageCount(): Int
    fun getCurrentSubPage(): Int
    fun showNoteDialog(highlightId: String)
    fun showPageSlider(show: Boolean)
    fun goToSubPage(page: Int)
    fun goToNextSubPage(): Boolean
    fun goToPreviousSubPage(): Boolean
    fun updatePageNumber(totalPages: Int, currentPage: Int)
    fun updateChapterText(chapterName: String)
    fun reload()
    fun showChapterAndPageNumber(show: Boolean)
    fun displayLoading(show: Boolean)
}
