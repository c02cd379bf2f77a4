/*
 * Acts as the reader screen's view model: it passes settings, bookmarks, drawings, highlights and
 * navigation calls through to a ReaderRepository, and leaves the epub server and the current book
 * to a BookManager. Most methods delegate directly. A few reshape repository data: the table of
 * contents, a page's drawing and the chapter number are wrapped with switchMap, and stored rangy
 * strings are joined into one string. Drawing lookups in checkDrawing run on a new thread.
 * updateChapterPageIndex depends on setChapterIndex having published a value first.
 */
package com.elvevel.vtreader.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.elvevel.vtreader.core.model.ChapterIndex
import com.elvevel.vtreader.core.model.FontColor
import com.elvevel.vtreader.core.model.FontType
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.PageSettings
import com.elvevel.vtreader.core.model.PageTheme
import com.elvevel.vtreader.core.model.PathData
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.model.VTDrawing
import com.elvevel.vtreader.core.repository.ReaderRepository
import com.elvevel.vtreader.core.util.BookManager

import java.util.ArrayList

import javax.inject.Inject

import org.readium.r2_streamer.model.publication.link.Link
import org.readium.r2_streamer.server.EpubServer

import timber.log.Timber

/**
 * A book is saved through bookManager but observed through repository.liveVtBook, so the two
 * dependencies must share the book state for observers to see saved changes.
 */
class ReaderViewModel @Inject constructor(private val bookManager: BookManager,
                                          private val repository: ReaderRepository) : ViewModel() {



    /**
     * The server starts as soon as the view model is created, so it is already running before any
     * caller uses startServer; stopReader or stopServer ends it.
     */
    init {
        bookManager.startServer()
    }


    fun setBrightness(brightness: Int){
        repository.setBrightness(brightness)
    }

    fun getBrightness() : LiveData<Int>{
        return repository.getBrightness()
    }

    /**
     * Returns a single stored value that may be null, unlike getBrightness, which gives an
     * observable stream.
     */
    fun getPrefBrightness() : Int? {
        return repository.getPrefBrightness()
    }

    fun saveVtBook(vtBook: VTBook){
        bookManager.setBook(vtBook)
    }

    fun getLiveVtBook() : LiveData<VTBook?> {
        return repository.liveVtBook
    }

    fun stopReader(){
        bookManager.stopServer()
    }

    fun checkifBookmarked(href : String, chapterPageIndex : Int, subPageIndex : Int){
        repository.checkIfBookmarkChecked(href, chapterPageIndex, subPageIndex)
    }

    fun isBookmarkLiveData(): LiveData<Boolean> = repository.isBookmarkCheckedLiveData()

    fun isDrawingAvailableLiveData(): LiveData<VTDrawing> = repository.isDrawingAvailableLiveData()

    fun setBookmarkChecked(chapterTitle: String, href: String, chapterPageIndex:Int, subPageIndex: Int, checked: Boolean){
        repository.saveBookmark(chapterTitle, href, chapterPageIndex, subPageIndex, checked)
    }

    fun setDrawingUpdated(chapterTitle: String, href: String, chapterPageIndex:Int, subPageIndex: Int, fileName: String, mPathData: ArrayList<PathData>){
        repository.saveDrawing(chapterTitle, href, chapterPageIndex, subPageIndex, fileName, mPathData)
    }

    fun getPageSettings(): LiveData<PageSettings> {
        return repository.pageSettingsData
    }

    /**
     * Returns a one-time snapshot of the settings, while getPageSettings returns a LiveData that
     * keeps updating.
     */
    fun getPageSettingsControls(): PageSettings {
        return repository.getPageSettings()
    }

    fun setFontSize(size: Int){
        repository.setFontSize(size)
    }

    fun setFontType(type: FontType){
        repository.setFontType(type)
    }

    fun setFontColor(color: FontColor){
        repository.setFontColor(color)
    }

    fun setPageTheme(theme: PageTheme){
        repository.setPageTheme(theme)
    }

    /**
     * Each new book-data value becomes a fresh LiveData holding its table of contents, or null
     * when the book or its publication is null; each call builds a new chain, so callers must
     * observe the instance they receive.
     */
    fun getTocData(filepath: String) : LiveData<List<Link>>{
        return Transformations.switchMap(repository.getBookData(filepath)) {
            val mutableLiveData : MutableLiveData<List<Link>> = MutableLiveData()
            mutableLiveData.value = it?.epubPublication?.tableOfContents
            mutableLiveData
        }
    }


    fun setStrokeColor(color: Int){
        repository.setStrokeColor(color)
    }

    fun setStrokeSize(size: Int){
        repository.setStrokeSize(size)
    }

    fun getStrokeSize(): Int? {
        return repository.getStrokeSize()
    }

    fun getStrokeColor() : Int? {
        return repository.getStrokeColor()
    }


    fun saveHighlights(highlightData:HighlightData){
        repository.saveHighlight(highlightData)
    }

    fun getVTDrawingSettingsControls(): PathData{
        return repository.getVTDrawingSettings()
    }

    fun getHighlights(bookId: Int): LiveData<List<HighlightData>> {
        return repository.getHighlightsLiveData(bookId)
    }

    /**
     * Joins the stored rangies after a fixed prefix, for example ["a", "b"] gives
     * "type:textContent|a|b"; with no rangies the result is the empty string rather than the bare
     * prefix.
     */
    fun getRangyByHref(bookId: Int, href: String): String{
        val rangys = repository.getRangyByHref(bookId, href)
        return if (!rangys.isEmpty()){
            val stringBuilder = StringBuilder()
            stringBuilder.append("type:textContent")
            rangys.forEach {
                stringBuilder.append("|${it}")
            }
            stringBuilder.toString()
        } else {
            ""
        }
    }

    fun getHighlightByRangy(highlight: String?) : HighlightData?{
        return repository.getHighlightByRangy(highlight)
    }

    fun updateHighlightNote(highlightId: Int, note: String){
        repository.updateHighlightNote(highlightId, note)
    }

    fun deleteHighlight(highlightId: Int){
        repository.deleteHighlight(highlightId)
    }

    fun getHighlightedWords(chapterPageIndex: Int): String{
        return repository.getHighlightedWords(chapterPageIndex)
    }

    fun addHighlightedWord(chapterPageIndex:Int, rangy: String){
        repository.addHighlightedWord(chapterPageIndex, rangy)
    }

    fun getSubtopicId(chapterPageIndex: Int) : String {
        return repository.getSubtopicId(chapterPageIndex)
    }

    fun setSubtopicId(chapterPageIndex: Int, id: String){
        repository.setSubtopicId(chapterPageIndex, id)
    }


    fun setSubPageIndex(index: Int){ repository.subPageIndex = index }

    /**
     * Returns the same repository field that setSubPageIndex writes.
     */
    fun getPageIndex() = repository.subPageIndex

    fun checkifDrawn(href :String, chapterPageIndex: Int, subPageIndex: Int){
        repository.checkIfDrawingUpdated(href, chapterPageIndex, subPageIndex)
    }

    /**
     * Emits the drawing at position pageIndex in the chapter's list; a null list emits null, but
     * an index outside the list sets no value at all, so observers receive nothing for that
     * chapter update. For example, with three drawings, pageIndex 1 yields the second one and
     * pageIndex 5 yields no emission.
     */
    fun getDrawingInChapterPage(chapterIndex:Int, pageIndex:Int) : LiveData<VTDrawing?> {
        return Transformations.switchMap(repository.getAllDrawingsInChapterData(chapterIndex)) { chapterDrawings ->
            val isDrawnData = MutableLiveData<VTDrawing?>()
            if( chapterDrawings != null){
                chapterDrawings.forEachIndexed { index, drawing ->
                    if(index == pageIndex) isDrawnData.value = drawing
                }
            } else {
                isDrawnData.value = null
            }
            isDrawnData
        }
    }

    fun getAllDrawingsinChapter(chapterIndex: Int) = repository.getAllDrawingsInChapterData(chapterIndex)

    fun getDrawingInChapter(chapterIndex: Int, pageIndex: Int) = repository.getDrawingInChapter(chapterIndex, pageIndex)

    /**
     * Each call starts its own thread, so the repository lookup never blocks the caller; the
     * callback gets (true, drawing) when one exists and (false, null) otherwise.
     */
    fun checkDrawing(chapterIndex: Int, pageIndex: Int, showDrawing: (Boolean, VTDrawing?) -> Unit){
        Timber.d("check drawing: ${chapterIndex}, ${pageIndex}")
        // The callback is invoked on the background thread
        Thread(kotlinx.coroutines.Runnable {
            val drawing = repository.getDrawingInChapter(chapterIndex, pageIndex)
            if(drawing != null) showDrawing(true, drawing) else showDrawing(false, null)
        }).start()
    }

    fun isDisplayDrawing() = repository.isDisplayDrawingData()

    fun setDisplayDrawing(show: Boolean){
        repository.setDisplayDrawing(show)
    }

    fun saveLastPage(chapterIndex: Int, pageIndex: Int){
        repository.updateLastPage(chapterIndex, pageIndex)
    }

    fun getAllVtBooks(): LiveData<List<VTBook>>{
        return repository.allBooks
    }

    fun saveRootDirectory(rootDirectory: String){
        repository.saveRootDirectory(rootDirectory)
    }

    fun getRootDirectory(): String?{
        return repository.rootDirectory
    }

    /**
     * Returns the bookTitle of the first table-of-contents entry whose href contains the given
     * href as a substring, so a short href can match an earlier entry; it returns "" when nothing
     * matches or the list is null.
     */
    fun getChapterTitle(href: String) : String {
        val toc = repository.getTocList()
        toc?.forEach {
            if(it.href.contains(href)){
                return it.bookTitle
            }
        }
        return ""
    }


    fun startServer() {
        bookManager.startServer()
    }

    fun stopServer() {
        bookManager.stopServer()
    }

    fun isServerStarting(): Boolean {
        return bookManager.isAlive()
    }

    fun getEpubServer(): EpubServer {
        return bookManager.epubServer
    }

    fun getChapterIndexData() = repository.getChapterIndex()

    /**
     * The defaults open the chapter on page 0 of 1 with goToPageState 0.
     */
    fun setChapterIndex(chapterNumber: Int, pageNumber: Int=0, totalPages: Int=1, goToPageState: Int=0){
        Timber.d("Call Set Chapter Index ${chapterNumber} ${pageNumber} ${totalPages} ${goToPageState}")
        val chapIndex = ChapterIndex(chapterNumber, pageNumber, totalPages, goToPageState)
        repository.setChapterIndex(chapIndex)
    }


    fun updateChapterPageIndex(pageNumber: Int){
        // This throws NullPointerException if no chapter index has been set yet; the chapter
        // number, total pages and goToPage value are carried over unchanged.
        val chapIndexData = repository.getChapterIndex().value
        // Republishes the current chapter index with the given page number.
        repository.setChapterIndex(ChapterIndex(chapIndexData!!.chapterNumber, pageNumber, chapIndexData.totalPages, chapIndexData.goToPage))
    }

    fun getChapterNumberData() : LiveData<Int> {
        // A null chapter index maps to chapter 0; otherwise the index's chapterNumber is emitted
        // on a new LiveData.
        return Transformations.switchMap(repository.getChapterIndex()) {
            val chapterNumberData : MutableLiveData<Int> = MutableLiveData()
            if(it != null){
                if(chapterNumberData.value != it.chapterNumber){
                    chapterNumberData.value = it.chapterNumber
                }
            } else {
                chapterNumberData.value = 0
            }
            chapterNumberData
        }
    }

    fun clearVtBook(){
        repository.clearVtBook()
    }


    /**
     * Deletion is handed to a DeleteBookTask together with the repository and the listener, which
     * may be null; this method returns before the task reports anything.
     */
    fun deleteBook(filepaths: ArrayList<String>, listener: ReaderViewModelListener?){
        val task = DeleteBookTask(repository, listener)
        task.execute(filepaths)
    }

}
