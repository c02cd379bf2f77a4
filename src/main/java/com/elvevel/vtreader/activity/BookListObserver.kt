/*
 * Logs every emitted book list at debug level through Timber: the list size, then each book's file
 * path, last chapter index and last page index.
 */
package com.elvevel.vtreader.activity

import androidx.lifecycle.Observer
import com.elvevel.vtreader.core.model.VTBook
import timber.log.Timber

internal object BookListObserver : Observer<List<VTBook>> {
    override fun onChanged(books: List<VTBook>?) {
        // A null list throws here because of the !! operator.
        Timber.d("Books [${books!!.size}]")
        for (book in books) {
            Timber.d("[${book.filepath}][${book.lastChapterIndex}][${book.lastPageIndex}]")
        }
    }
}
