/*
 * Keeps one shared instance that saves its root directory through FileUtil when it is built, holds
 * a book and a config set through chained setters, and opens a reader screen chosen by the book's
 * type. EPUB books go to ReaderActivity with the book and a root directory. PDF books go to
 * PdfActivity with the book's path, file name and title in a bundle. setBook must run before
 * either open method. Deleting books is handed to BlankActivity, whose answer comes back under
 * DELETE_BOOK_CODE.
 */
package com.elvevel.vtreader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.elvevel.folioreader.Config
import com.elvevel.vtreader.activity.BlankActivity
import com.elvevel.vtreader.activity.ReaderActivity
import com.elvevel.vtreader.core.model.Type
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.util.FileUtil
import com.elvevel.vtreader.pdf.PdfActivity
import java.util.ArrayList
import kotlin.jvm.JvmStatic

@Suppress("unused", "NAME_SHADOWING")
class VTReader(
    var context: Context?,
    var rootDirectory: String?
) {

    /**
     * Set only by setBook; reading it in open before setBook has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var book: VTBook
    private var config: Config? = null

    init {
        // Runs once per construction, so with the singleton the root directory is saved only by
        // the getInstance call that creates the instance.
        FileUtil.saveRootDirectory(this.context, rootDirectory)
    }

    companion object {

        private var singleton: VTReader? = null

        @JvmStatic
        fun getInstance(context: Context?, rootDirectory: String?): VTReader? {
            if (singleton == null) {
                if (context == null) throw NullPointerException("-> Context cannot be null")
                singleton = VTReader(context, rootDirectory)
            }
            return singleton
        }

        @JvmStatic
        fun clear() {
            if (singleton != null)
                singleton = null
        }

        const val EPUBLICATION = "EPUBLICATION"
        const val AUTHOR = "AUTHOR"
        const val TITLE = "TITLE"
        const val COVER_URL = "COVER_URL"
        const val COVER_FOLDER = "COVER_FOLDER"
        const val DESCRIPTION = "DESCRIPTION"
        /**
         * Request code that open(activity, true) passes to startActivityForResult.
         */
        const val GET_BOOK_DETAILS = 1156
    }

    fun setBook(book: VTBook): VTReader {
        this.book = book
        return this
    }

    fun setConfig(config: Config): VTReader {
        this.config = config
        return this
    }

    /**
     * Launches through the stored context with a safe call, so nothing starts when context is
     * null; a book type other than EPUB or PDF also launches nothing.
     */
    fun open() {

        val vtBook: VTBook = this.book

        if (vtBook.bookType == Type.EPUB) {
            val intent = Intent(this.context, ReaderActivity::class.java).apply {
                putExtra("INTENT_VTBOOK", vtBook)
                // Falls back to ".VTREADER" when rootDirectory is null.
                putExtra("INTENT_ROOT_DIRECTORY", rootDirectory ?: ".VTREADER")
            }

            context?.startActivity(intent)
        } else if (vtBook.bookType == Type.PDF) {
            val intent = Intent(this.context, PdfActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("INTENT_VTBOOK", vtBook)
            bundle.putString("PATH", vtBook.filepath)
            bundle.putString("FILENAME", vtBook.filename)
            bundle.putString("BOOKNAME", vtBook.title)
            bundle.putString("USERNAME", "VTREADER")
            intent.putExtras(bundle)
            context?.startActivity(intent)
        }

    }

    /**
     * @param activity: from where to go to ReaderActivity?
     * @param receiveResult: To know if you want to receive the result from the book opened from there
     */
    fun open(activity: Activity, receiveResult: Boolean = false) {

        val vtBook: VTBook = this.book
        if (vtBook.bookType == Type.EPUB) {
            val intent = Intent(this.context, ReaderActivity::class.java).apply {
                putExtra("INTENT_VTBOOK", vtBook)
                putExtra("INTENT_ROOT_DIRECTORY", rootDirectory ?: ".VTREADER")
            }

            if (!receiveResult)
                activity.startActivity(intent)
            else
                activity.startActivityForResult(intent, GET_BOOK_DETAILS)
        } else if (vtBook.bookType == Type.PDF) {
            val intent = Intent(this.context, PdfActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("INTENT_VTBOOK", vtBook)
            bundle.putString("PATH", vtBook.filepath)
            bundle.putString("FILENAME", vtBook.filename)
            bundle.putString("BOOKNAME", vtBook.title)
            bundle.putString("USERNAME", "VTREADER")
            intent.putExtras(bundle)
            if (!receiveResult)
                activity.startActivity(intent)
            else
                activity.startActivityForResult(intent, GET_BOOK_DETAILS)
        }
    }

    /**
     * BlankActivity deletes both lists and finishes with a DELETE_BOOK_RESULT extra, which reaches
     * the activity's onActivityResult under request code DELETE_BOOK_CODE.
     */
    fun deleteBook(filePathArray: ArrayList<String>, pdfArray: ArrayList<String>, type: Type, activity: FragmentActivity) {
        val intent = Intent(activity, BlankActivity::class.java).apply {
            putExtra(BlankActivity.DELETE_BOOK, true)
            putExtra(BlankActivity.EPUB_FILEPATHS, filePathArray)
            putExtra(BlankActivity.PDF_FILEPATHS, pdfArray)
            putExtra(BlankActivity.USERNAME, "VTREADER")
        }

        activity.startActivityForResult(intent, BlankActivity.DELETE_BOOK_CODE)
    }

    /**
     * Does nothing when context is null.
     */
    fun createDirectories() {
        context?.let { context ->
            FileUtil.createReaderDirectories(context)
        }
    }
}
