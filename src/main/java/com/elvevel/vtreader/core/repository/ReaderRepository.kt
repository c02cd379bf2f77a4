/*
 * Keeps the reader screen's state for one open book and passes reads and writes between the UI,
 * the stored preferences and the book database. The screen first calls saveBook, which fills
 * vtBookLiveData and the flattened table of contents; the bookmark, drawing, last-page and
 * chapter-drawing methods then use that book's row id and do nothing, or throw, until it is set.
 * Display settings, stroke settings and the drawing-visibility flag are written to preferences and
 * also pushed into LiveData that observers watch. Database writes go through AsyncTask subclasses
 * or a single-thread executor; the bookmark and drawing tasks call a check method back on the main
 * thread once they finish, so the matching LiveData shows the new state.
 */
package com.elvevel.vtreader.core.repository

import android.graphics.Point
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.elvevel.folioreader.Constants
import com.elvevel.vtreader.core.db.VTBookDatabase
import com.elvevel.vtreader.core.manager.PreferenceManager
import com.elvevel.vtreader.core.model.ChapterIndex
import com.elvevel.vtreader.core.model.EditAction
import com.elvevel.vtreader.core.model.FontColor
import com.elvevel.vtreader.core.model.FontType
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.PageSettings
import com.elvevel.vtreader.core.model.PageTheme
import com.elvevel.vtreader.core.model.PathData
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.model.VTBookmark
import com.elvevel.vtreader.core.model.VTDrawing
import com.elvevel.vtreader.core.parse.ManifestParsingCallBack
import com.elvevel.vtreader.core.parse.ManifestTask
import com.elvevel.vtreader.core.util.FileUtil
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.Executors
import javax.inject.Inject
import org.readium.r2_streamer.model.publication.EpubPublication
import org.readium.r2_streamer.model.publication.link.Link
import org.readium.r2_streamer.model.tableofcontents.TOCLink
import timber.log.Timber

/**
 * Kotlin runs property initializers and the init block in the order they appear, so any field that
 * initPageSettings reads must be declared above the init block.
 */
class ReaderRepository @Inject constructor(internal var vtBookDb: VTBookDatabase, private val preferences: PreferenceManager) {

    //for vt book data
    internal var vtBookLiveData = MediatorLiveData<VTBook?>()

    //for bookmark checking
    private val tocLinkLiveData = MediatorLiveData<Link>()
    /**
     * Starts as false in init, so observers see "not bookmarked" before the first check completes.
     */
    private var isBookmarkCheckedLiveData = MediatorLiveData<Boolean>()

    //for drawing checking
    private var isDrawingAvailableLiveData = MediatorLiveData<VTDrawing>()
    private val isDisplayDrawing = MutableLiveData<Boolean>()

    //for settings
    private val pageSettingsLiveData = MediatorLiveData<PageSettings>()

    //background service for db transactions
    private val backgroundService = Executors.newSingleThreadExecutor()

    //for drawing
    private val strokeColor = MutableLiveData<Int>()
    private val strokeSize  = MutableLiveData<Int>()
    /**
     * Holds PEN and is never reassigned, so the null branch in getVTDrawingSettings is not reached
     * while this stays as it is.
     */
    private val action: EditAction? = EditAction.PEN
    private val mPoint = Point()

    fun getVTDrawingSettings(): PathData {
        // Every call hands the same mPoint instance to the new PathData. A stroke color or size
        // that is missing from preferences throws NullPointerException here instead of falling
        // back to a default.
        val pathData = PathData(action ?: throw NullPointerException(), mPoint,
            preferences.getStrokeColor() ?: throw NullPointerException(),
            preferences.getStrokeSize() ?: throw NullPointerException())
        // default setting for action, point and size & color index
        pathData.mColorIndex = preferences.getStrokeColor()
        pathData.mSizeIndex = preferences.getStrokeSize()
        Timber.d("mColorIndex: ${pathData.mColorIndex}")
        Timber.d("mSizeIndex: ${pathData.mSizeIndex}")
        return pathData
    }
    //page settings data
    //current theme setting
    //default brightness setting
    //default font size, type and color
    val pageSettingsData: LiveData<PageSettings> = pageSettingsLiveData
    /**
     * Builds a fresh snapshot from preferences without touching pageSettingsLiveData. A missing
     * brightness becomes 50 here, while initPageSettings leaves it as stored.
     */
    fun getPageSettings(): PageSettings {
        val pageSettings = PageSettings()
        pageSettings.brightness = preferences.getBrightness() ?: 50
        pageSettings.fontSize= preferences.getFontSize()
        pageSettings.fontType = preferences.getFontType()
        pageSettings.fontColor = preferences.getFontColor()
        pageSettings.pageTheme= preferences.getPageTheme()
        return pageSettings
    }


    private val brightness = MutableLiveData<Int>()
    init{
        isBookmarkCheckedLiveData.value = false
        initPageSettings()
    }
    /**
     * Runs once from init so pageSettingsData has a value before anything observes it. A missing
     * font size becomes 0.
     */
    fun initPageSettings() {
        val pageSettings = PageSettings()
        pageSettings.fontSize = preferences.getFontSize() ?: 0
        pageSettings.fontType = preferences.getFontType()
        pageSettings.fontColor = preferences.getFontColor()
        pageSettings.pageTheme = preferences.getPageTheme()
        pageSettings.brightness = preferences.getBrightness()
        pageSettingsLiveData.value = pageSettings
    }

    // search for book data
    // if book does not exist, save it to the database
    // if exists, pass it to live data

    fun saveBook(vtBook: VTBook?) {
        // A null book or file path throws here, before any observer is attached.
        val bookData = vtBookDb.vtBookModel().getVtBook(vtBook?.filepath ?: throw NullPointerException())
        // The source stays attached until a book with a parsed publication arrives, so each later
        // emission of bookData runs this lambda again.
        vtBookLiveData.addSource(bookData
        ) { storedBook ->
            if (storedBook == null) {
                // Only inserts the row. vtBookLiveData gets a value only if bookData emits again
                // and the stored row then has a publication.
                SaveBookTask(vtBookDb).execute(vtBook)
                Timber.d("Book Data saved! ${vtBook?.filename}")
            } else {
                Timber.d("Book Data exists! ${storedBook.filename}")
                if (storedBook.epubPublication == null){
                    //call ManifestTask
                    val manifestFileUrl = Constants.LOCALHOST + storedBook.filename + "/manifest"
                    ManifestTask(object : ManifestParsingCallBack {
                        override fun onStartPublicationParsing() {
                            Timber.v("Starting Parsing Manifest!")
                        }
                        override fun onFinishPublicationParsing(publication: EpubPublication) {
                            Timber.v("Successful Parsing Manifest!")
                            // A book with no id gets one and is saved whole, with the publication
                            // set on it. A book that already has an id only has its publication
                            // column updated by row id.
                            if (storedBook.bookId.isNullOrEmpty()){
                                //create bookId and set to VTBook
                                if (publication?.metadata?.identifier != null) {
                                    storedBook.bookId = publication.metadata?.identifier
                                } else if (publication?.metadata?.title != null) {
                                    // String.hashCode().toString() gives a decimal that may begin
                                    // with a minus sign. It stays the same across runs for the
                                    // same title.
                                    storedBook.bookId = publication.metadata.title.hashCode().toString()
                                } else {
                                    // If filename is null, the safe call yields null, and
                                    // toString() on it gives the text "null".
                                    storedBook.bookId = storedBook.filename?.hashCode().toString()
                                }
                                if (publication != null) {
                                    val spines = publication.spines
                                    if (spines != null) {
                                        for (s in spines) {
                                        }
                                    }
                                }
                                //save to VTBookTable
                                storedBook.epubPublication = publication
                                Timber.d("Update Book")
                                UpdateBookTask(vtBookDb).execute(storedBook)
                            } else {
                                Timber.d("Save Epublication data")
                                SavePublication(vtBookDb, storedBook.id).execute(publication)
                            }
                        }
                        override fun onErrorPublicationParsing() {
                            Timber.e("Error Parsing Manifest!")
                        }
                    }).execute(manifestFileUrl)
                }
                else{
                    Timber.v("Successful Epub Publication!")
                    Timber.d("last chapter: ${storedBook.lastChapterIndex} " +
                            "lst page: ${storedBook.lastPageIndex}")
                    // Removing the source first means later database changes to this row no longer
                    // reset vtBookLiveData or rebuild the table of contents.
                    vtBookLiveData.removeSource(bookData)
                    vtBookLiveData.value = storedBook
                    setTocList(storedBook)
                }
            }
        }
    }




    // get book data
    val liveVtBook: LiveData<VTBook?>
        get() = vtBookLiveData

    val liveTocLink: LiveData<Link>
        get() = tocLinkLiveData

    // method for getting book by filepath
    fun getBookData(filepath: String): LiveData<VTBook?> {
        // Reads the database directly and does not touch vtBookLiveData.
        return vtBookDb.vtBookModel().getVtBook(filepath)
    }

    // get bookmarks by book id
    fun getBookmarkData(vtBookId: Int): LiveData<List<VTBookmark>> {
        return vtBookDb.vtBookmarkModel().getBookmarks(vtBookId)
    }

    fun getDrawingData(vtBookId: Int): LiveData<List<VTDrawing>> {
        return vtBookDb.vtDrawingModel().getDrawings(vtBookId)
    }

    // check if bookmark exists in bookmark table
    // pass result to isBookmarkCheckedLiveData
    fun checkIfBookmarkChecked(href: String, chapterPageIndex: Int, subPageIndex: Int) {
        // With no book loaded, this returns without changing isBookmarkCheckedLiveData.
        val bookId = vtBookLiveData.value?.id ?: return
        val bookmark =
            vtBookDb.vtBookmarkModel().checkIfBookmarkAvailable(bookId, href, chapterPageIndex, subPageIndex)
        isBookmarkCheckedLiveData.addSource(bookmark
        ) { count ->
            isBookmarkCheckedLiveData.value = count != null && count == 1
            // The source is removed after the first result, so each call is a one-shot query, and
            // a later table change will not overwrite the answer of a newer check.
            isBookmarkCheckedLiveData.removeSource(bookmark)
        }
    }

    // check first if there are existing drawings check
    // in drawing table
    fun checkIfDrawingUpdated(href: String, chapterPageIndex: Int, subPageIndex: Int) {
        // Same one-shot pattern as the bookmark check. The emitted VTDrawing, or null when the
        // page has none, is passed on unchanged.
        val bookId = vtBookLiveData.value?.id ?: return
        val vtBookDrawing = vtBookDb.vtDrawingModel().checkIfDrawingAvailable(bookId, href, chapterPageIndex, subPageIndex)
        isDrawingAvailableLiveData.addSource(vtBookDrawing
        ) { vtDrawing ->
            isDrawingAvailableLiveData.value = vtDrawing
            isDrawingAvailableLiveData.removeSource(vtBookDrawing)
        }
    }

    fun saveDrawing(
        chapterTitle: String,
        href: String,
        chapterPageIndex: Int,
        subPageIndex: Int,
        fileName: String,
        mPathData: ArrayList<PathData>
    ) {
        Timber.d("Save Drawing if not existing")
        // With no book loaded, the drawing is dropped silently, because the row needs the book's
        // id.
        if (vtBookLiveData.value != null) {
            Timber.d("Book Data is not null!")
            // get vtbook data to pass uniqueID
            val drawing = VTDrawing()
            drawing.vtBookId = ( vtBookLiveData.value ?:throw NullPointerException()).id
            drawing.href = href
            drawing.chapterTitle = chapterTitle
            drawing.chapterPageIndex = chapterPageIndex
            drawing.subPageIndex = subPageIndex
            // For book id 7, this is preferences root + DRAWINGS_FOLDER + "/7/"; SaveDrawingTask
            // creates the folders if they are missing.
            drawing.filePath = preferences.getRoot() + FileUtil.DRAWINGS_FOLDER + "/" + drawing.vtBookId + "/"
            // checkIfDrawingUpdated is passed as the callback, so the page's drawing state is
            // refreshed on the main thread after the write.
            SaveDrawingTask(vtBookDb, drawing, mPathData, this::checkIfDrawingUpdated).execute(fileName)
        }
    }

    fun saveBookmark(
        chapterTitle: String,
        href: String,
        chapterPageIndex: Int,
        subPageIndex: Int,
        existing: Boolean
    ) {
        //pass data to save bookmark
        //if link exist, remove bookmark
        //else, add bookmark
        Timber.d("Save Bookmark if not existing")
        // existing is the state the caller last saw: false adds a bookmark, and true removes it.
        Timber.d("Existing: $existing")
        // first check if vtBookLiveData already has
        // value
        if (vtBookLiveData.value != null) {
            Timber.d("Book Data is not null!")
            //get vtbook data to pass uniqueID
            val bookmark = VTBookmark()
            bookmark.vtBookId = ( vtBookLiveData.value ?: throw NullPointerException()).id //id from VTBook
            bookmark.href = href
            bookmark.chapterTitle = chapterTitle
            bookmark.chapterPageIndex = chapterPageIndex
            bookmark.subPageIndex = subPageIndex
            // checkIfBookmarkChecked is passed as the callback, so the toggle shows up in
            // isBookmarkCheckedLiveData after the database change.
            UpdateBookmarkTask(vtBookDb, bookmark, this::checkIfBookmarkChecked).execute(existing)
        }
    }

    fun isBookmarkCheckedLiveData(): LiveData<Boolean> {
        return isBookmarkCheckedLiveData
    }

    fun isDrawingAvailableLiveData(): LiveData<VTDrawing> {
        return isDrawingAvailableLiveData
    }

    // methods for setting changes in page settings
    fun setFontSize(size: Int) {
        preferences.setFontSize(size)
        // The current PageSettings object is changed in place and then set again. setValue
        // notifies observers even when it is the same instance.
        val settings = pageSettingsLiveData.value
        settings?.let { it.fontSize = size }
        pageSettingsLiveData.value = settings
    }

    fun setFontType(fontType: FontType) {
        preferences.setFontType(fontType.toString())
        val settings = pageSettingsLiveData.value
        settings?.let { it.fontType = fontType }
        pageSettingsLiveData.value = settings
    }

    fun setFontColor(fontColor: FontColor) {
        preferences.setFontColor(fontColor.toString())
        val settings = pageSettingsLiveData.value
        settings?.let { it.fontColor = fontColor }
        pageSettingsLiveData.value = settings
    }

    /**
     * Brightness goes into its own LiveData, so the brightness inside pageSettingsData keeps the
     * value read at init.
     */
    fun setBrightness(brightness: Int) {
        preferences.setBrightness(brightness)
        this.brightness.value = brightness
    }

    fun getBrightness(): LiveData<Int> {
        return brightness
    }

    fun getPrefBrightness(): Int? {
        return preferences.getBrightness()
    }

    fun setPageTheme(pageTheme: PageTheme) {
        preferences.setPageTheme(pageTheme)
        val settings = pageSettingsLiveData.value
        settings?.let { it.pageTheme = pageTheme }
        pageSettingsLiveData.value = settings
    }

    fun saveHighlight(highlightData: HighlightData) {
        Timber.d("saving Highlight into DB")
        backgroundService.execute {
            // Queued on the single-thread executor, so this call returns before the write is done.
            vtBookDb.vtHighlightModel().upsertHighlight(highlightData) }
    }

    // ======= for highlights ============//
    fun getHighlightsLiveData(bookId: Int) : LiveData<List<HighlightData>>{
        return vtBookDb.vtHighlightModel().getHighlights(bookId)
    }

    /**
     * Runs the query on the calling thread, unlike the LiveData getters.
     */
    fun getRangyByHref(vtBookId: Int, href: String): List<String>{
        return vtBookDb.vtHighlightModel().getRangyByHref(vtBookId, href)
    }

    fun getHighlightByRangy(rangy: String?): HighlightData?{
        // A null rangy is looked up as the empty string.
        return vtBookDb.vtHighlightModel().getHighlightByRangy(rangy ?: "")
    }

    fun updateHighlightNote(highlightId: Int, note: String){
        backgroundService.execute {
            vtBookDb.vtHighlightModel().updateNote(highlightId, note)
        }
    }

    fun deleteHighlight(highlightId: Int){
        backgroundService.execute {
            vtBookDb.vtHighlightModel().deleteHighlightById(highlightId)
        }
    }

    fun getHighlights(vtBookId: Int): LiveData<List<HighlightData>> {
        return vtBookDb.vtHighlightModel().getHighlights(vtBookId)
    }

    /**
     * Holds one (chapterPageIndex, rangy) pair at a time. Each addHighlightedWord call replaces
     * the previous pair.
     */
    var highlightedWord: Pair<Int, String>? = null
    fun getHighlightedWords(chapterPageIndex: Int): String {
        // With the pair (4, "r1"), page 4 returns "r1", and any other page returns "".
        return if (highlightedWord != null && highlightedWord?.first == chapterPageIndex) highlightedWord!!.second else ""
    }

    fun addHighlightedWord(chapterPageIndex: Int, rangy: String) {
        highlightedWord = Pair(chapterPageIndex, rangy)
    }
    //===================//
    var subtopicId: Pair<Int, String>? = null
    /**
     * Same one-slot pattern as highlightedWord. A subtopic is returned only for the page it was
     * set on.
     */
    var subPageIndex : Int = 0
    //===================//
    fun getSubtopicId(chapterPageIndex: Int): String{
        return if (subtopicId != null && subtopicId?.first == chapterPageIndex) subtopicId!!.second else ""
    }

    fun setSubtopicId(chapterPageIndex: Int, subtopic: String) {
        subtopicId = Pair(chapterPageIndex, subtopic)
    }
    //====================//
    fun setStrokeColor(colorIndex: Int){
        preferences.setStrokeColor(colorIndex)
        // If vtDrawingSettingsLiveData has no value, only the preference and strokeColor change,
        // and the mediator is set to its current value again.
        val settings = vtDrawingSettingsLiveData.value
        settings?.let { it.mColorIndex = colorIndex }
        strokeColor.value = colorIndex
        vtDrawingSettingsLiveData.value = settings
    }

    fun setStrokeSize(sizeIndex: Int){
        preferences.setStrokeSize(sizeIndex)
        val settings = vtDrawingSettingsLiveData.value
        settings?.let { it.mSizeIndex = sizeIndex }
        strokeSize.value = sizeIndex
        vtDrawingSettingsLiveData.value = settings
    }

    fun getStrokeSize(): Int? {
        return preferences.getStrokeSize()
    }

    fun getStrokeColor(): Int? {
        return preferences.getStrokeColor()
    }


    private val vtDrawingSettingsLiveData : MediatorLiveData<PathData> = MediatorLiveData()


    /**
     * Throws NullPointerException if no book has been loaded yet.
     */
    fun getAllDrawingsInChapterData(chapterIndex: Int): LiveData<List<VTDrawing>> {
        val drawingDao = vtBookDb.vtDrawingModel()
        return drawingDao.checkAllDrawingInChapterData(
            vtBookLiveData.value?.id ?: throw NullPointerException(),
            chapterIndex )
    }

    /**
     * Runs synchronously and throws when no book is loaded, like the LiveData variant above.
     */
    fun getDrawingInChapter(chapterIndex: Int, pageIndex: Int): VTDrawing? {
        val drawingDao = vtBookDb.vtDrawingModel()
        return drawingDao.checkAllDrawingInChapter(vtBookLiveData.value?.id ?: throw NullPointerException(),
            chapterIndex, pageIndex )
    }

    fun isDisplayDrawingData(): LiveData<Boolean> {
        return isDisplayDrawing
    }


    fun setDisplayDrawing(flag: Boolean) {
        // The flag is saved to preferences and then published, so observers and later reads agree.
        preferences.setDisplayDrawing(flag)
        isDisplayDrawing.value =  flag
    }

    private val chapterIndexLiveData = MutableLiveData<ChapterIndex>()
    fun getChapterIndex() : LiveData<ChapterIndex> {
        return chapterIndexLiveData
    }
    fun setChapterIndex(chapter : ChapterIndex) {
        chapterIndexLiveData.value = chapter
    }

    /**
     * The id is captured before queuing, so a clearVtBook call that follows does not affect a
     * write already queued.
     */
    fun updateLastPage(chapterIndex: Int, pageIndex: Int) {
        vtBookLiveData.value?.id?.let {
            backgroundService.execute {
                vtBookDb.vtBookModel().updateLastPage(it, chapterIndex, pageIndex)
            }
        }
    }

    val allBooks: LiveData<List<VTBook>>
        get() = vtBookDb.vtBookModel().getAllVTBooksData()

    fun saveRootDirectory(root: String) {
        preferences.setRoot(root)
    }

    val rootDirectory: String?
        @JvmName("getRootDirectory")
        get() = preferences.getRoot()

    private var tocList: ArrayList<Link>? = null

    /**
     * Always stores a non-null list, which is empty when the book or its publication has no table
     * of contents.
     */
    internal fun setTocList(vtBook: VTBook?) {
        val tocList = ArrayList<Link>()
        if (vtBook?.epubPublication?.tableOfContents != null) {
            tocList.addAll( getToc( (vtBook?.epubPublication ?: throw NullPointerException())
                .tableOfContents, 0 ) )
        }
        this.tocList = tocList
    }

    /**
     * Flattens the tree depth-first, putting each entry before its children. For example, A with
     * child B with child C gives [A, B, C].
     */
    private fun getToc(tocList: List<TOCLink>?, level: Int): ArrayList<Link> {
        val tocReferences = ArrayList<Link>()
        if (tocList == null || tocList.isEmpty()) {
            return tocReferences
        }
        for (tocReference in tocList) {
            var prefix = ""
            if (level > 0) {
                // indent nested entries by their depth
                for (i in 1..level) {
                    // Three spaces per level, so an entry at level 2 gets six spaces.
                    prefix = "$prefix   "
                }
                // The title is changed on the TOCLink object itself, so running the same objects
                // through this again adds the prefix a second time.
                tocReference.bookTitle = prefix + tocReference.bookTitle
            }
            tocReferences.add(tocReference)
            val children = getToc(tocReference.tocLinks, level + 1)
            if (children.size > 0) {
                tocReferences.addAll(children)
            }
        }
        return tocReferences
    }

    fun getTocList(): List<Link>? {
        // Builds the list from the current book on the first call only. Because setTocList never
        // stores null, an empty list is not rebuilt later.
        if (tocList == null) {
            if (vtBookLiveData != null)
                setTocList( vtBookLiveData?.value)
        }
        return tocList
    }

    fun clearVtBook() {
        // Only the book LiveData is cleared; tocList keeps its entries until setTocList runs
        // again.
        vtBookLiveData.value = null
    }

    fun getBookItem(filepath: String): VTBook? {
        return vtBookDb.vtBookModel().getVtBookItem(filepath)
    }

    fun deleteBookItem(item: VTBook) {
        // Drawings, highlights and bookmarks are deleted before the book row, all synchronously on
        // the caller's thread.
        vtBookDb.vtDrawingModel().deleteAllDrawingsById(item.id)
        vtBookDb.vtHighlightModel().deleteAllHighlightsById(item.id)
        vtBookDb.vtBookmarkModel().deleteAllBookmarksById(item.id)
        vtBookDb.vtBookModel().deleteBook(item.id)
    }

    class SaveBookTask(private val vtBookDb: VTBookDatabase) : AsyncTask<VTBook?, Void, Void>() {
        override fun doInBackground(vararg vtBook: VTBook?): Void? {
            // Only the first vararg is used, and a null book throws on the background thread.
            vtBookDb.vtBookModel().insert(vtBook[0] ?: throw NullPointerException())
            return null
        }
    }

    class UpdateBookTask(private val vtBookDb: VTBookDatabase) : AsyncTask<VTBook?, Void, Void>() {
        override fun doInBackground(vararg vtBook: VTBook?): Void? {
            vtBookDb.vtBookModel().update(vtBook[0] ?: throw NullPointerException())
            return null
        }
    }

    class SavePublication(private val vtBookDb: VTBookDatabase, private val id: Int) : AsyncTask<EpubPublication?, Void, Void>() {
        override fun doInBackground(vararg epubPublications: EpubPublication?): Void? {
            // Updates only the publication of the row with this id. The rest of the row is left as
            // it is.
            vtBookDb.vtBookModel().updateEpubPublication(id, epubPublications[0] ?: throw NullPointerException())
            return null
        }
    }

    /**
     * The callback runs in onPostExecute on the main thread, which the callers' MediatorLiveData
     * updates need.
     */
    class SaveDrawingTask(private val vtBookDb: VTBookDatabase, private val drawing: VTDrawing,
                                  private val mPathData: ArrayList<PathData>, private val recheckDrawing:(href: String,
                                                                                      chapterPageIndex: Int, subPageIndex: Int) -> Unit) : AsyncTask<String?, Void, Void>() {
        override fun doInBackground(vararg fileNames: String?): Void? {
            val fileName = fileNames[0]
            // save original pathdata to textfile
            // set filename to vtDrawing
            // insert vtDrawing into table
            val file = File(drawing.filePath)
            if (!file.exists()) {
                file.mkdirs()
            }
            // For fileName "ch3", page 2 and sub-page 0, the file is "ch3_2_0.txt" in the book's
            // drawings folder.
            val destfile = File(file, fileName + "_" + drawing.chapterPageIndex + "_" + drawing.subPageIndex + ".txt")
            if (destfile.exists()) {
                // An earlier drawing for this page has its row and file removed first, so each
                // page keeps only its newest drawing.
                vtBookDb.vtDrawingModel().deleteDrawing(drawing.vtBookId, drawing.href, drawing.chapterPageIndex,
                    drawing.subPageIndex)
                destfile.delete()
                Timber.d("FILE DELETED!")
            }
            try {
                val fileWriter = FileWriter(destfile)
                Timber.d("FILE WRITER: $fileWriter")
                val bufferedWriter = BufferedWriter(fileWriter)
                Timber.d("BUFFERED WRITER: $bufferedWriter")

                for (pathData in mPathData) {
                    val point = pathData.getMoveToPoint()
                    Timber.d("MOVETOPOINT: $point")

                    val quadPoints = pathData.getQuadToPoint()
                    // Each path starts with "START ordinal colorIndex x y sizeIndex", and each
                    // quad point after it is on its own "x y" line.
                    bufferedWriter.write("START " + pathData.getEditAction()?.ordinal  + " " + pathData.getColorIndex() + " " + point.x + " " + point.y  + " " + pathData.getSizeIndex() + "\n")
                    Timber.d("ColorIndex: ${pathData.getColorIndex()} MoveToPointX: ${point.x} MoveToPointY: ${point.y}")
                    for (quadPoint in quadPoints) {
                        bufferedWriter.write((quadPoint.x).toString() + " " + quadPoint.y + "\n")
                    }
                }
                // Closing the writer flushes the buffer. Without it, the length check below could
                // see 0 bytes.
                bufferedWriter.close()
            } catch (e: IOException) {
                // On an IOException no row is added, but onPostExecute still runs the recheck.
                e.printStackTrace()
                // No row is added for a drawing file that could not be written.
                return null
            }
            Timber.d("FILENAME -----> ${destfile.absolutePath}")
            // The row is added once the file is written. The length check below undoes it when
            // nothing was written.
            drawing.fileName = fileName ?: throw NullPointerException()
            vtBookDb.vtDrawingModel().addDrawing(drawing)
            if (destfile.exists()) {
                // An empty mPathData writes nothing, so the row just added and the file are
                // removed. Saving an empty drawing this way clears the page.
                if (destfile.length() == 0L){
                    vtBookDb.vtDrawingModel().deleteDrawing(drawing.vtBookId, drawing.href,
                        drawing.chapterPageIndex,
                        drawing.subPageIndex)
                    destfile.delete()
                    Timber.d("FILE DELETED!")
                }
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Runs on the main thread after doInBackground returns, including after the early
            // return on failure.
            recheckDrawing(drawing.href, drawing.chapterPageIndex, drawing.subPageIndex)
        }
    }

    class UpdateBookmarkTask(private val vtBookDb: VTBookDatabase, private val bookmark: VTBookmark, private val recheckBookmark:(href: String,
                                                                                                                    chapterPageIndex: Int, subPageIndex: Int) -> Unit) : AsyncTask<Boolean?, Void, Void>() {
        override fun doInBackground(vararg existing: Boolean?): Void? {

            // Only an explicit false adds. true or null deletes the bookmark row that matches
            // book, href, page and sub-page.
            if (existing[0] != null && !existing[0]!!) {
                //add bookmark
                vtBookDb.vtBookmarkModel().addBookmark(bookmark)
            } else {
                //delete bookmark
                vtBookDb.vtBookmarkModel().deleteBookmark(bookmark.vtBookId, bookmark.href, bookmark.chapterPageIndex, bookmark.subPageIndex)
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Rechecks the same page, so isBookmarkCheckedLiveData flips to match what was just
            // written.
            recheckBookmark(bookmark.href, bookmark.chapterPageIndex, bookmark.subPageIndex)
        }
    }

}
