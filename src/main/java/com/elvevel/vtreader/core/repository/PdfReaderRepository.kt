/*
 * Holds the state of the PDF open in a reader: LiveData for the book row, its bookmarks, the
 * current page, night mode, the table of contents and whether the current page is bookmarked. Call
 * getPdfBook(userName, path) first, because it installs the database's LiveData in pdfData, and
 * most page, bookmark and password methods do nothing while pdfData.value is null. Most database
 * writes run in small AsyncTask subclasses. Three of them report a Boolean to the shared
 * bookmarkCheckerData in onPostExecute, which runs on the main thread. getCount, getBookmarkData,
 * getBookByFilePath and deleteBook(pdf) call the database directly on the caller's thread.
 */
package com.elvevel.vtreader.core.repository

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.shockwave.pdfium.PdfDocument
import com.elvevel.vtreader.core.db.VTBookDatabase
import com.elvevel.vtreader.core.model.PdfBook
import com.elvevel.vtreader.core.model.PdfBookmark

import java.io.File

import javax.inject.Inject

import timber.log.Timber

class PdfReaderRepository @Inject constructor(
    val pdfBookDb: VTBookDatabase,
    val context: Context
) {

    /**
     * In this class only the "night_mode" key is read or written here.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "PDF_PREFERENCES", Context.MODE_PRIVATE
    )

    /**
     * Starts as an empty MutableLiveData whose value is null, so the guards on pdfData.value skip
     * their work until getPdfBook replaces it.
     */
    private var pdfData: LiveData<PdfBook> = MutableLiveData()
    /**
     * Replaced on every getPdfBookmarks call, so observers of an earlier instance do not see the
     * new query.
     */
    private var pdfBookmarksData: LiveData<List<PdfBookmark>> = MutableLiveData()
    private val currentPageData: MutableLiveData<Int> = MutableLiveData()
    private val isNightModeData: MutableLiveData<Boolean> = MutableLiveData()
    private val pdfTocData: MutableLiveData<List<PdfDocument.Bookmark>> = MutableLiveData()
    /**
     * Set to true after an insert, to true or false by a page search, and to false after a delete
     * by page number.
     */
    private val bookmarkCheckerData = MutableLiveData<Boolean>()
    /**
     * Zero-based, and kept in step with currentPageData by setCurrentPage, incrementPage and
     * decrementPage. totalPages is set from outside this class; while it is 0, incrementPage never
     * moves, because 0 >= -1.
     */
    private var currentPage: Int = 0
    var totalPages: Int = 0
    private var pdfFile: File? = null

    val isCustomBookmarkClicked = MutableLiveData<Boolean>()

    /**
     * Also records the file from the path, so getPdfFile can return it without a loaded book row.
     */
    fun getPdfBook(userName: String, path: String): LiveData<PdfBook> {
        pdfFile = File(path)
        pdfData = pdfBookDb.pdfBookModel().getPdfBook(userName, path)
        return pdfData
    }

    /**
     * If no book row has loaded yet, returns the previous LiveData, which at first is the empty
     * initial instance.
     */
    fun getPdfBookmarks(): LiveData<List<PdfBookmark>> {
        pdfData.value?.let {
            pdfBookmarksData = pdfBookDb.pdfBookmarkModel().getBookmarks(it.id)
        }

        return pdfBookmarksData
    }

    fun getPdfBookmarks(pdfId: Int): LiveData<List<PdfBookmark>> {
        pdfBookmarksData = pdfBookDb.pdfBookmarkModel().getBookmarks(pdfId)
        return pdfBookmarksData
    }

    fun insertBook(pdf: PdfBook) {
        InsertBookTask(pdfBookDb).execute(pdf)
    }

    fun deleteBook(username: String, path: String) {
        // DeletePdfBookTask gets no params and deletes by the username and path passed to its
        // constructor.
        DeletePdfBookTask(pdfBookDb, path, username).execute()
    }

    /**
     * The page is not saved while the book row is not loaded.
     */
    fun updateCurrentPage(page: Int) {
        pdfData.value?.let {
            UpdateCurrentPageTask(pdfBookDb, it.id).execute(page)
        }
    }

    fun insertBookmark(bookmark: PdfBookmark) {
        AddBookmarkTask(pdfBookDb, bookmarkCheckerData).execute(bookmark)
    }

    fun deleteBookmark(bookmark: PdfBookmark) {
        DeleteBookmarkTask(pdfBookDb).execute(bookmark)
        // The tasks run one after another, so the current page's bookmark icon is checked again
        // after the delete.
        checkBookmark(currentPage)
    }

    fun updateBookmark(bookmark: PdfBookmark) {
        UpdateBookmarkTask(pdfBookDb).execute(bookmark)
    }

    /**
     * The task posts true only when a bookmark row with id > 0 exists for this book and page.
     */
    fun checkBookmark(pageNumber: Int) {
        pdfData.value?.let {
            SearchBookmarkTask(pdfBookDb, it.id, bookmarkCheckerData).execute(pageNumber)
        }
    }

    fun getCurrentPageData(): LiveData<Int> = currentPageData

    /**
     * Reloads the stored flag on each call and pushes it to the LiveData, so it must run on the
     * main thread.
     */
    fun getIsNightMode(): LiveData<Boolean> {
        isNightModeData.value = sharedPreferences.getBoolean("night_mode", false)
        return isNightModeData
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        currentPageData.value = currentPage
    }

    fun setNightMode(isNightMode: Boolean) {
        isNightModeData.value = isNightMode
        sharedPreferences.edit().apply {
            putBoolean("night_mode", isNightMode)
            // commit() writes synchronously on the calling thread.
            commit()
        }
    }

    fun getPdfFile(): File? {
        // Falls back to the path stored on the loaded book row when getPdfBook has not set the
        // file.
        if (pdfFile == null) {
            pdfData.value?.path?.let { path ->
                pdfFile = File(path)
            }
        }
        return pdfFile
    }

    fun isNightMode(): Boolean =
        sharedPreferences.getBoolean("night_mode", false)

    fun incrementPage() {
        // Do not increment if book has not been selected or current page is already
        // the last (zero-based) page.
        if (pdfData.value == null || currentPage >= totalPages - 1) return

        currentPage += 1
        currentPageData.value = currentPage
    }

    fun decrementPage() {
        // Do not decrement if book has not been selected or current page is
        // already 0
        if (pdfData.value == null || currentPage <= 0) return

        currentPage -= 1
        currentPageData.value = currentPage
    }

    fun getCurrentPage(): Int = currentPage

    /**
     * A synchronous query on the caller's thread, unlike the task-based writes.
     */
    fun getCount(username: String, filePath: String): Int =
        pdfBookDb.pdfBookModel().getPdfCount(username, filePath)

    fun setPassword(password: String) {
        pdfData.value?.let {
            UpdatePasswordTask(pdfBookDb, it.id).execute(password)
        }
    }

    fun getPdfBook(): PdfBook? {
        return pdfData.value
    }

    fun checkBookmarkData() = bookmarkCheckerData

    fun getBookmarkData(bookId: Int, pageNumber: Int): PdfBookmark? {
        return pdfBookDb.pdfBookmarkModel().getBookmark(bookId, pageNumber)
    }

    /**
     * Returns null until one of the bookmark tasks has posted a result.
     */
    fun checkIfBookmarkExist() = bookmarkCheckerData.value

    fun deleteBookmark(pageNumber: Int, pdfId: Int) {
        // Deletes by book id and page number, then posts false so the page shows as not
        // bookmarked.
        DeleteBookmarkTask2(pdfBookDb, pdfId, bookmarkCheckerData).execute(pageNumber)
    }

    fun setToc(toc: List<PdfDocument.Bookmark>) {
        pdfTocData.value = toc
    }

    fun getToc(): LiveData<List<PdfDocument.Bookmark>> = pdfTocData

    fun setIsBookmarkClicked(isClicked: Boolean) {
        isCustomBookmarkClicked.value = isClicked
    }

    fun getBookByFilePath(username: String, path: String) =
        pdfBookDb.pdfBookModel().getPdfBookByFilePath(username, path)


    /**
     * Removes the book's bookmarks before the book row, both synchronously on the caller's thread.
     */
    fun deleteBook(pdf: PdfBook) {
        pdfBookDb.pdfBookmarkModel().deleteAllBookmarksById(pdf.id)
        pdfBookDb.pdfBookModel().deleteBookById(pdf.id)
    }

    /**
     * The nested task classes are not inner, so they hold only the database and any LiveData
     * passed in, not the repository.
     */
    private class UpdatePasswordTask(
        val db: VTBookDatabase, val id: Int
    ) : AsyncTask<String, Unit, Unit>() {
        override fun doInBackground(vararg params: String) {
            db.pdfBookModel().updatePassword(params[0], id)
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Timber.d("Book is updated!")
        }
    }

    private class InsertBookTask(private val db: VTBookDatabase) : AsyncTask<PdfBook, Unit, Unit>() {
        override fun doInBackground(vararg params: PdfBook?) {
            // Throws if the task is executed with a null book.
            db.pdfBookModel().addPdfBook(params[0]!!)
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Timber.d("Book is stored!")
        }
    }

    private class UpdateCurrentPageTask(
        val db: VTBookDatabase,
        private val id: Int
    ) : AsyncTask<Int, Unit, Unit>() {
        override fun doInBackground(vararg params: Int?) {
            db.pdfBookModel().updateCurrentPage(params[0]!!, id)
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Timber.d("Book is updated!")
        }
    }

    private class DeletePdfBookTask(
        val db: VTBookDatabase,
        private val path: String,
        val username: String
    ) : AsyncTask<Int, Unit, Unit>() {
        override fun doInBackground(vararg params: Int?) {
            db.pdfBookModel().deleteBook(username, path)
        }

        override fun onPostExecute(result: Unit?) {
            super.onPostExecute(result)
            Timber.d("Book is deleted!")
        }
    }

    private class AddBookmarkTask(
        private val db: VTBookDatabase,
        private val resultLiveData: MutableLiveData<Boolean>
    ) : AsyncTask<PdfBookmark, Unit, Boolean>() {
        /**
         * Inserts only the first non-null bookmark and returns true at once. Returns false if
         * every param is null.
         */
        override fun doInBackground(vararg params: PdfBookmark?): Boolean {
            params.forEach {
                if (it != null) {
                    db.pdfBookmarkModel().insertBookmark(it)
                    return true
                }
            }

            return false
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // A null result leaves the LiveData unchanged.
            if (result != null) {
                resultLiveData.value = result
            }
        }
    }

    private class DeleteBookmarkTask(
        private val db: VTBookDatabase
    ) : AsyncTask<PdfBookmark, Unit, Unit>() {
        override fun doInBackground(vararg params: PdfBookmark?) {
            params.forEach {
                if (it != null) {
                    db.pdfBookmarkModel().deleteBookmark(it)
                }
            }
        }
    }

    private class UpdateBookmarkTask(
        private val db: VTBookDatabase
    ) : AsyncTask<PdfBookmark, Unit, Unit>() {
        override fun doInBackground(vararg params: PdfBookmark?) {
            params.forEach {
                if (it != null) {
                    db.pdfBookmarkModel().updateBookmark(it)
                }
            }
        }
    }

    private class SearchBookmarkTask(
        private val db: VTBookDatabase,
        val bookId: Int,
        private val resultLiveData: MutableLiveData<Boolean>
    ) : AsyncTask<Int, Unit, Boolean>() {
        override fun doInBackground(vararg params: Int?): Boolean {
            val bookmark = db.pdfBookmarkModel().getBookmark(bookId, params[0]!!)
            // A row with an id of 0 or below counts as no bookmark.
            return bookmark != null && bookmark.id > 0
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // Posts the result as it is, including false, which clears the bookmark indicator.
            resultLiveData.value = result
        }
    }

    private class DeleteBookmarkTask2(
        private val db: VTBookDatabase,
        val bookId: Int,
        private val resultLiveData: MutableLiveData<Boolean>
    ) : AsyncTask<Int, Unit, Boolean>() {
        override fun doInBackground(vararg params: Int?): Boolean {
            db.pdfBookmarkModel().deleteBookmark(bookId,  params[0]!!)
            // The return is always false, so onPostExecute always reports the page as not
            // bookmarked.
            return false
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            resultLiveData.value = result
        }
    }
}
