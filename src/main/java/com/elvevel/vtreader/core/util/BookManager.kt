/*
 * Registers a book's EPUB file with an injected EpubServer, saves the book through the repository,
 * and starts or stops that server on demand. setBook returns the manager so calls can be chained,
 * as in setBook(book).startServer(). Start and stop check isAlive first, so repeated calls do
 * nothing.
 */
package com.elvevel.vtreader.core.util

import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.repository.ReaderRepository
import javax.inject.Inject
import org.readium.r2_streamer.model.container.EpubContainer
import org.readium.r2_streamer.server.EpubServer
import timber.log.Timber

class BookManager @Inject constructor(
    val epubServer: EpubServer,
    private val repository: ReaderRepository
) {
    private var vtBook: VTBook? = null


    fun setBook(book: VTBook?) : BookManager {
        this.vtBook = book
        vtBook?.let {
            Timber.d("FilePath is ${it.filepath}")
            val container = EpubContainer(it.filepath)
            // The container is added under "/" plus the filename, so a book named a.epub gets the
            // path /a.epub.
            epubServer.addEpub(container, "/" + it.filename)

            /**
             * Save Book To Database
             */
            repository.saveBook(it)
        }
        return this
    }

    fun startServer() {
        if (!epubServer.isAlive()) {
            this.epubServer.start()
        }
    }

    fun stopServer() {
        if (epubServer.isAlive()) {
            this.epubServer.stop()
        }
    }

    fun isAlive() : Boolean {
        return this.epubServer.isAlive()
    }

}
