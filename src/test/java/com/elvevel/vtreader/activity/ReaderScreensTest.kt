/*
 * Drives ReaderActivity under Robolectric on a two-chapter EPUB from ReaderFixture, started the
 * way VTReader.open(host, true) starts it. open grants storage, clears the VTReader singleton and
 * builds the activity from the intent the host recorded. It then waits until the pager has both
 * chapters and chapter one's HTML is loaded. Robolectric's WebView runs no script, so
 * finishLoading and paginate act in place of reader.js: they fire onPageFinished, wait for
 * setFontSettings, then report page counts and state through the PagerBridge object from a second
 * thread. The tests check paging, settings, bookmarks, alerts and the result returned on
 * finishing.
 */
package com.elvevel.vtreader.activity

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import com.elvevel.vtreader.R
import com.elvevel.vtreader.VTReader
import com.elvevel.vtreader.VTReaderApp
import com.elvevel.vtreader.core.ReaderFixture
import com.elvevel.vtreader.core.ReaderFixture.waitFor
import com.elvevel.vtreader.core.ReaderViewModel
import com.elvevel.vtreader.core.model.PageTheme
import com.elvevel.vtreader.core.view.reader.ContentViewManager
import com.elvevel.vtreader.core.view.reader.PageFragmentAdapter
import com.elvevel.vtreader.view.DirectionalViewPager
import com.elvevel.vtreader.view.ReaderToolbar
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The EPUB reader screens (jobs 9-12, 16): ReaderActivity as VTReader.open(activity, true) starts it. */
@RunWith(RobolectricTestRunner::class)
class ReaderScreensTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var reader: ActivityController<ReaderActivity>
    private lateinit var vm: ReaderViewModel
    private lateinit var root: File
    /**
     * These getters look the views up on each read, so they always follow the current activity's
     * layout.
     */
    private val pager get() = reader.get().findViewById<DirectionalViewPager>(R.id.vPagerReaderPage)
    private val toolbar get() = reader.get().findViewById<ReaderToolbar>(R.id.toolbar)
    private fun text(id: Int) = reader.get().findViewById<TextView>(id).text.toString()
    private fun page(chapter: Int) = (pager.adapter as PageFragmentAdapter).getPageFragmentItem(chapter)
    private fun webView(chapter: Int) = page(chapter).view!!.findViewById<WebView>(R.id.contentWebView)
    /**
     * Before any load the shadow has no data, so this gives an empty string, and contains checks
     * inside waitFor keep polling.
     */
    private fun html(chapter: Int) = shadowOf(webView(chapter)).lastLoadDataWithBaseURL?.data ?: ""
    /** What the page script reaches as PagerBridge (the same object is every bridge). */
    private fun bridge(chapter: Int) = shadowOf(webView(chapter)).getJavascriptInterface("PagerBridge") as ContentViewManager

    /** Robolectric's WebView runs no script: finish the load and answer as reader.js would. */
    private fun paginate(chapter: Int, pages: Int, state: String = "0"): String {
        finishLoading(chapter, pages, state)
        // The loading overlay turning GONE marks the end of pagination. The script returned is the
        // last one sent to the page.
        waitFor("paginated") { reader.get().findViewById<View>(R.id.loadingBackground).visibility == View.GONE }
        return shadowOf(webView(chapter)).lastEvaluatedJavascript
    }

    private fun finishLoading(chapter: Int, pages: Int, state: String) {
        shadowOf(webView(chapter)).webViewClient.onPageFinished(webView(chapter), "")
        // Bridge calls are made only after setFontSettings has been sent, which shows the fragment
        // has handled the finished load.
        waitFor("setFontSettings") { shadowOf(webView(chapter)).lastEvaluatedJavascript?.startsWith("setFontSettings(") == true }
        val bridge = bridge(chapter)
        // Bridge calls come on the WebView's own thread (and read the database there).
        Thread { bridge.setContentTotalPages(pages); bridge.finishPageModification(state, "") }.apply { start(); join() }
    }

    @Before fun open() {
        val app = RuntimeEnvironment.getApplication() as VTReaderApp
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        root = File(tmp.root, "root")
        val epub = ReaderFixture.makeEpub(tmp.root, "story.epub", "Story")
        val host = Robolectric.setupActivity(Activity::class.java)
        VTReader.clear()
        // Clearing first makes getInstance build a new VTReader with this test's root folder.
        VTReader.getInstance(app, root.path)!!.setBook(ReaderFixture.epubBook(epub, "Story")).open(host, true)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(VTReader.GET_BOOK_DETAILS, started.requestCode)
        reader = Robolectric.buildActivity(ReaderActivity::class.java, started.intent).setup()
        vm = ViewModelProviders.of(reader.get(), reader.get().viewModelFactory).get(ReaderViewModel::class.java)
        waitFor("chapters") { pager.adapter?.count == 2 }
        waitFor("first chapter loaded") { html(0).contains("Text of chapter 1.") }
    }

    @After fun close() {
        // Some tests destroy the reader themselves, so it is destroyed here only while it is still
        // alive.
        if (!reader.get().isDestroyed) reader.pause().stop().destroy()
        VTReader.clear()
    }

    @Test fun firstChapterIsFetchedAndWrappedWithTheReaderScriptAndStyle() {
        val load = shadowOf(webView(0)).lastLoadDataWithBaseURL
        // Chapters are served by the local server on port 8081 under the EPUB's name, with the
        // chapter's own folder as the base URL.
        assertEquals("http://127.0.0.1:8081/story.epub/OEBPS/text/", load.baseUrl)
        assertEquals("application/xhtml+xml", load.mimeType)
        val assets = Regex("file:///android_asset/(reader/[^\"]+)").findAll(load.data).map { it.groupValues[1] }.toList()
        val rangy = (reader.get().assets.list("reader/rangy") ?: emptyArray()).filter { it.endsWith(".js") }.sorted()
        // The page must include every rangy script in sorted name order, then highlight.js,
        // reader.js and reader.css, and no other reader asset.
        assertEquals(rangy.map { "reader/rangy/$it" } + listOf("reader/highlight.js", "reader/reader.js", "reader/reader.css"), assets)
        assertTrue(load.data.contains("<html xmlns=\"http://www.w3.org/1999/xhtml\" class=\"times defaultMode\">"))
        assertEquals("Story", toolbar.title.toString())
    }

    @Test fun nextPageStepsThroughSubPagesThenChapters() {
        paginate(0, 3)
        assertEquals("One", text(R.id.textChapter))
        assertEquals("1 of 3", text(R.id.textPageNumber))
        val next = reader.get().findViewById<View>(R.id.btnNextPage)
        next.performClick()
        waitFor("second sub-page") { text(R.id.textPageNumber) == "2 of 3" }
        // Sub-page 2 is shown by scrolling the WebView one full width to the right.
        waitFor("WebView on sub-page 2") { webView(0).scrollX == webView(0).width }
        next.performClick()
        waitFor("third sub-page") { text(R.id.textPageNumber) == "3 of 3" }
        // This click is past the last sub-page of chapter one, so the pager moves on to chapter
        // two.
        next.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("Two", text(R.id.textChapter))
        waitFor("second chapter loaded") { html(1).contains("Text of chapter 2.") }
        paginate(1, 2)
        assertEquals("1 of 2", text(R.id.textPageNumber))
        // Back from the first sub-page of chapter 2 opens the last sub-page of chapter 1.
        reader.get().findViewById<View>(R.id.btnPreviousPage).performClick()
        assertEquals(0, pager.currentItem)
        // A goToPage of -1 asks for the last sub-page. paginate passes -1 as the state to answer
        // it, which gives 3 of 3.
        assertEquals(-1, vm.getChapterIndexData().value!!.goToPage)
        paginate(0, 3, "-1")
        assertEquals("3 of 3", text(R.id.textPageNumber))
    }

    @Test fun leavingWhileTheLoadingOverlayHidesDoesNotThrow() {
        finishLoading(0, 1, "0")
        shadowOf(Looper.getMainLooper()).idle()
        // The page has loaded; hiding the overlay is still 300 ms away.
        assertEquals(View.VISIBLE, reader.get().findViewById<View>(R.id.loadingBackground).visibility)
        // The fragment is taken before destroy so that its runnable can still be run after the
        // activity is gone.
        val fragment = reader.get().supportFragmentManager.fragments.filterIsInstance<ReaderFragment>().single()
        reader.pause().stop().destroy()
        // Idling a second lets the delayed hide fire after destroy, and the direct run below
        // repeats it. The test passes if neither throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        HideLoadingRunnable(fragment).run()
    }

    @Test fun pageAlertsAreAnsweredAndALinkNoAppOpensIsOnlyLogged() {
        var answered = false
        // The result's lambda records that the chrome client confirmed the alert.
        shadowOf(webView(0)).webChromeClient.onJsAlert(webView(0), "", "hello", JsResult { answered = true })
        assertTrue(answered)
        // With checkActivities on, starting an intent that no activity resolves throws. So the
        // mailto link has to be caught and only logged for the reader to stay open.
        shadowOf(reader.get().application).checkActivities(true)
        shadowOf(webView(0)).webViewClient.shouldOverrideUrlLoading(webView(0), "mailto:ann@example.com")
        assertFalse(reader.get().isFinishing)
    }

    /** How many observers a LiveData holds (LiveData shows only whether it has any). */
    private fun observers(data: LiveData<*>): Int = LiveData::class.java.getDeclaredField("mObservers")
        .apply { isAccessible = true }.get(data).let { it.javaClass.getMethod("size").invoke(it) as Int }

    @Test fun theSameChapterIndexAgainKeepsOneSettingsObserverOnThePage() {
        paginate(0, 3)
        val settings = vm.getPageSettings()
        val before = observers(settings)
        // Setting chapter 0 again, with other page numbers, must not register another settings
        // observer on the page fragment.
        vm.setChapterIndex(0, 1, 3, 0)
        vm.setChapterIndex(0, 2, 3, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, observers(settings))
    }

    @Test fun fontSizeAndThemeAreStoredAndSentToThePage() {
        paginate(0, 1)
        val seekbar = reader.get().findViewById<SeekBar>(R.id.seekbarFontSize)
        // Sizes 6..16 follow the seekbar's 0..10 in order.
        seekbar.progress = 5
        // Worked example: progress 5 plus 6 gives 11, and progress 8 gives 14.
        assertEquals(11, vm.getPageSettingsControls().fontSize)
        seekbar.progress = 8
        assertEquals(14, vm.getPageSettingsControls().fontSize)
        // NORMAL screens add 10 to the chosen size.
        assertTrue(paginate(0, 1).startsWith("setFontSettings('times','24',"))
        reader.get().findViewById<CheckBox>(R.id.checkNightModeBg).performClick()
        assertEquals(PageTheme.NIGHT, vm.getPageSettingsControls().pageTheme)
        waitFor("night page") { html(0).contains("class=\"times nightMode\"") }
        // Night mode swaps the html class to nightMode, sends white as the font colour and paints
        // the reader background with the night colour.
        assertTrue(paginate(0, 1).contains("'#FFFFFF'"))
        assertEquals(reader.get().resources.getColor(R.color.night),
            (reader.get().findViewById<View>(R.id.readerBackground).background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test fun bookmarkToggledOnTheToolbarIsStoredAndShown() {
        paginate(0, 1)
        val button = toolbar.findViewById<View>(R.id.btnToolbarBookmark)
        assertFalse(toolbar.isBookmarkChecked)
        button.performClick()
        // The toolbar bookmark is stored per chapter. Chapter 2 shows it unchecked, and going back
        // to chapter 1 reads the saved bookmark again.
        waitFor("bookmarked") { toolbar.isBookmarkChecked }
        pager.currentItem = 1
        waitFor("no bookmark on chapter 2") { !toolbar.isBookmarkChecked }
        pager.currentItem = 0
        waitFor("bookmark read back") { toolbar.isBookmarkChecked }
        button.performClick()
        waitFor("bookmark removed") { !toolbar.isBookmarkChecked }
    }

    @Test fun finishingReturnsTheBookDetailsAndSavesTheCover() {
        val cover = File(root, "covers/${vm.getLiveVtBook().value!!.id}/cover.jpg")
        // The cover path reaches the result intent asynchronously, so the back button is pressed
        // only once COVER_URL is present.
        waitFor("cover saved") { shadowOf(reader.get()).resultIntent?.hasExtra(VTReader.COVER_URL) == true }
        toolbar.findViewById<View>(R.id.btnToolbarBack).performClick()
        assertTrue(reader.get().isFinishing)
        val shadow = shadowOf(reader.get())
        // The result code equals the request code GET_BOOK_DETAILS, and the title and author come
        // from the EPUB's metadata.
        assertEquals(VTReader.GET_BOOK_DETAILS, shadow.resultCode)
        assertEquals("Story", shadow.resultIntent.getStringExtra(VTReader.TITLE))
        assertEquals("Ann Author", shadow.resultIntent.getStringExtra(VTReader.AUTHOR))
        assertEquals(cover.absolutePath, shadow.resultIntent.getStringExtra(VTReader.COVER_URL))
        assertTrue(cover.length() > 0)
    }
}
