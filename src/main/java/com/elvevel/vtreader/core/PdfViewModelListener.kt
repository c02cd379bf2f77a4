/*
 * Callback for DeletePdfTask, which reports when deletion starts and whether it succeeded.
 */
package com.elvevel.vtreader.core

interface PdfViewModelListener {
    fun startDeleting()
    fun endDeleting(result: Boolean)

}
