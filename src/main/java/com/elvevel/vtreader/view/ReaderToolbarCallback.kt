package com.elvevel.vtreader.view

/**
 * Clicks on the reader toolbar's back, bookmark and show-drawings buttons.
 */
interface ReaderToolbarCallback {
    fun onBackButtonClick()
    fun onBookmarkClick()
    fun onDrawingClick()
}
