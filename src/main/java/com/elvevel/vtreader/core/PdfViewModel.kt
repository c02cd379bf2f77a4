/*
 * Backs the PDF reader screen. Most calls pass straight to PdfReaderRepository, which holds the
 * reading state (current and total pages, night mode, bookmarks, table of contents) and exposes
 * much of it as LiveData. Here the view model builds PdfBook and PdfBookmark records before
 * inserting them, fills in defaults for missing pages and titles, and hands bulk deletion to
 * DeletePdfTask. The no-argument deleteBookmark reads pdfBookData, so getPdfBookData must run
 * first.
 */
package com.elvevel.vtreader.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.shockwave.pdfium.PdfDocument
import com.elvevel.vtreader.core.model.PdfBook
import com.elvevel.vtreader.core.model.PdfBookmark
import com.elvevel.vtreader.core.repository.PdfReaderRepository
import java.io.File
import java.util.Date
import javax.inject.Inject

class PdfViewModel @Inject constructor(var repository: PdfReaderRepository) : ViewModel() {

    /**
     * This is set only by getPdfBookData, and it stays null until then.
     */
    var pdfBookData: LiveData<PdfBook>? = null
        private set
    private var currentPage: LiveData<Int>? = null

    //night mode live data
    private var isNightMode: LiveData<Boolean>? = null

    fun getPdfBookData(userName: String, path: String): LiveData<PdfBook>? {
        pdfBookData = repository.getPdfBook(userName, path)
        return pdfBookData
    }

    fun getPdfCount(userName: String, path: String): Int {
        // This throws instead of returning a default when the repository has no count.
        return repository.getCount(userName, path) ?: throw NullPointerException()
    }

    fun storeInitialData(pdfBook: PdfBook) {
        repository.insertBook(pdfBook)
    }

    fun storeInitialData(
        pdfView: PDFView,
        bookName: String,
        fileName: String,
        username: String,
        path: String,
        password: String
    ) {
        val book = PdfBook()
        // The title is picked in this order: a non-empty document metadata title, then bookName,
        // then fileName if bookName is empty.
        book.title =
            if (pdfView.documentMeta != null && !pdfView.documentMeta.title.isNullOrEmpty()) pdfView.documentMeta.title else if (bookName.isEmpty()) fileName else bookName
        // "notes.pdf" becomes "notes". A name without ".pdf" is kept whole.
        book.fileName = fileName.substringBeforeLast(".pdf")
        book.username = username
        book.totalPages = pdfView.pageCount
        book.path = path
        book.password = password
        repository.insertBook(book)
    }

    fun getCurrentPageData(): LiveData<Int>? {
        currentPage = repository.getCurrentPageData()
        return currentPage
    }

    fun getisNightModeData(): LiveData<Boolean>? {
        isNightMode = repository.getIsNightMode()
        return isNightMode
    }

    fun setNightMode(nightMode: Boolean) {
        repository.setNightMode(nightMode)
    }

    fun isNightMode(): Boolean {
        return repository.isNightMode()
    }

    fun getPdfFile(): File? {
        return repository.getPdfFile()
    }

    fun goToNextPage() {
        repository.incrementPage()
    }

    fun goToPreviousPage() {
        repository.decrementPage()
    }

    fun setTotalPages(totalPages: Int) {
        repository.totalPages = totalPages
    }

    fun setPassword(password: String) {
        repository.setPassword(password)
    }

    fun setCurrentPage(page: Int) {
        repository.setCurrentPage(page)
    }

    fun getCurrentPage(): Int {
        // A missing page falls back to 1. The elvis only guards a value that changes between the
        // two calls.
        return if (repository.getCurrentPage() != null) repository.getCurrentPage()
            ?: throw NullPointerException() else 1
    }

    fun getTotalPages(): Int {
        return repository.totalPages ?: throw NullPointerException()
    }

    fun storeCurrentPageData(currentPage: Int) {
        repository.updateCurrentPage(currentPage)
    }

    fun getBookmarksList(): LiveData<List<PdfBookmark>>? {
        return repository.getPdfBookmarks()
    }

    fun getBookmarksList(pdfId: Int): LiveData<List<PdfBookmark>>? {
        return repository.getPdfBookmarks(pdfId)
    }

    fun checkBookmark(pageNumber: Int) {
        repository.checkBookmark(pageNumber)
    }

    fun getBookmarkCheckerValue(): Boolean? {
        // A null answer from the repository is reported as false.
        return if (repository.checkIfBookmarkExist() != null) repository.checkIfBookmarkExist() else false
    }

    fun getBookmarkChecker(): MutableLiveData<Boolean>? {
        return repository.checkBookmarkData()
    }

    fun updateBookmark(pdfBookmark: PdfBookmark) {
        repository.updateBookmark(pdfBookmark)
    }

    fun deleteBookmark(pdfBookmark: PdfBookmark) {
        repository.deleteBookmark(pdfBookmark)
    }

    fun addBookmark(title: String?, pageNumber: Int) {
        // An empty or null title defaults to a one-based label, so pageNumber 0 gives "Page 1".
        val newBookmarkTitle = if (title.isNullOrEmpty()) "Page ${pageNumber + 1}" else title
        val pdfBook = repository.getPdfBook()
        val bookmark = PdfBookmark()
        bookmark.title = newBookmarkTitle
        bookmark.pageIndex = pageNumber
        // This throws when the repository has no current book, so no bookmark is inserted.
        bookmark.pdfId = pdfBook?.id ?: throw NullPointerException()
        bookmark.dateCreated = Date()
        bookmark.dateModified = Date()
        repository.insertBookmark(bookmark)
    }

    fun deleteBookmark() {
        // If pdfBookData has no loaded value, the return inside run exits without deleting
        // anything.
        val id = pdfBookData?.value?.id
        repository.getCurrentPage()?.run {
            repository.deleteBookmark(this, id ?: return)
        }
    }

    fun getPdfBook(): PdfBook? {
        return repository.getPdfBook()
    }

    fun getToc(): LiveData<List<PdfDocument.Bookmark>>? {
        return repository.getToc()
    }

    fun setToc(toc: List<PdfDocument.Bookmark>) {
        repository.setToc(toc)
    }

    fun isCustomBookmarkClicked(): MutableLiveData<Boolean>? {
        return repository.isCustomBookmarkClicked
    }

    fun isCustomBookmarkClickedEmpty(): Boolean {
        return repository.isCustomBookmarkClicked?.value == null
    }

    fun setCustomBookmarkClicked(isClicked: Boolean) {
        repository.setIsBookmarkClicked(isClicked)
    }

    fun showToc(): Boolean {
        // This is true only when a table of contents is loaded and has at least one entry.
        return repository.getToc()?.value != null && repository.getToc()?.value?.isNotEmpty() ?: throw  NullPointerException()
    }

    fun deleteBooks(
        books: ArrayList<String>,
        listener: PdfViewModelListener,
        root: String,
        userName: String
    ) {
        // This runs asynchronously and returns at once. The listener receives the start and end
        // calls.
        DeletePdfTask(repository, listener, root, userName).execute(books)
    }


}
