/*
 * Receives ContentPager's events: the bookmark, drawing, total, slider and page-number calls on
 * each selection, and scrollHorizontally 100 ms after every setCurrentItem.
 */
package com.elvevel.vtreader.core.view.reader

interface ContentPagerListener {

    fun updatePages(total: Int, page: Int)
    fun updatePageNo(pageNo: Int)
    fun scrollHorizontally(page: Int)
    fun scrollHorizontally(page: Int, scrollX: Int)
    fun checkBookmark(page: Int)
    fun checkDrawing(page: Int)
    fun showChapterAndPageNumber(display: Boolean)
    fun showPageSlider(display: Boolean)
    fun isPageSliderShowing(): Boolean
    fun collapseMainMenu()
}
