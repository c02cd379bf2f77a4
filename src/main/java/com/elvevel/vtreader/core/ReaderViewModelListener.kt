/*
 * Callbacks marking the start of a book deletion and its boolean outcome.
 */
package com.elvevel.vtreader.core

interface ReaderViewModelListener {

    fun startDeleting()

    fun endDeleting(result: Boolean)
}
