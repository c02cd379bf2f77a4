/*
 * Declares two no-argument callbacks for refreshing page details and the page number.
 */
package com.elvevel.vtreader.view

interface ReaderPageNavigationCallback {
    fun updatePageDetails()

    fun updatePageNumber()
}
