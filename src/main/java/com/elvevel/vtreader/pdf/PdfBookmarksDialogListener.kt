/*
 * Callback contract for asking a host to move to a given page.
 */
package com.elvevel.vtreader.pdf

interface PdfBookmarksDialogListener {

    fun onTurnPage(pageNumber: Int)

}
