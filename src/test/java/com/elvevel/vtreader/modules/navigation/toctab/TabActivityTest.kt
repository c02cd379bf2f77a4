/*
 * Tests the contents, bookmark, highlight and drawing tabs of TabActivity as opened from a running
 * ReaderActivity. openTabs clicks the contents button, takes the intent the reader started for a
 * result, and builds TabActivity from it on the chosen tab. pick checks that the tab finished with
 * the expected code and passes its result back to the reader with receiveResult. at then waits
 * until the pager shows the chapter and checks the view model's chapter and page numbers.
 * storeMarks adds one bookmark, one highlight and one drawing through the view model.
 */
package com.elvevel.vtreader.modules.navigation.toctab

import android.content.Intent
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvevel.vtreader.R
import com.elvevel.vtreader.activity.ReaderActivity
import com.elvevel.vtreader.core.ReaderFixture
import com.elvevel.vtreader.core.ReaderFixture.navPoint
import com.elvevel.vtreader.core.ReaderFixture.waitFor
import com.elvevel.vtreader.core.ReaderViewModel
import com.elvevel.vtreader.core.model.EditAction
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.PathData
import com.elvevel.vtreader.core.model.VTBookmark
import com.elvevel.vtreader.core.model.VTDrawing
import com.elvevel.vtreader.view.DirectionalViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2_streamer.model.publication.link.Link
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** The reader opens TabActivity for result 1124; each tab lists its rows and a pick moves the reader there. */
@RunWith(RobolectricTestRunner::class)
class TabActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var reader: ActivityController<ReaderActivity>
    private lateinit var vm: ReaderViewModel

    /**
     * Three chapters, each with an h2 anchor s1 to s3; the nav map nests "Two A" at c2.xhtml#s2
     * under "Two", which makes four contents rows.
     */
    private fun makeEpub() = ReaderFixture.writeEpub(File(tmp.root, "nav.epub"), "Nav Book", "nav-book-1",
        (1..3).map { "<h1>Chapter $it</h1><p>Text of chapter $it.</p><h2 id=\"s$it\">Section</h2>" }, navMap = navPoint("p1", "One", "c1.xhtml") +
            navPoint("p2", "Two", "c2.xhtml", navPoint("p21", "Two A", "c2.xhtml#s2")) + navPoint("p3", "Three", "c3.xhtml"))

    private val pager get() = reader.get().findViewById<DirectionalViewPager>(R.id.vPagerReaderPage)

    /** Opens the EPUB as VTReader.open does and waits until its chapters are in the pager. */
    @Before fun openReader() {
        ReaderFixture.startReader(makeEpub(), "Nav Book", File(tmp.root, "root"), 3).let { reader = it.first; vm = it.second }
        // loaded takes the chapter number as it appears in the text, so loaded(1) means the first
        // chapter.
        waitFor("first chapter loaded") { loaded(1) }
    }

    @After fun closeReader() { reader.pause().stop().destroy() }

    /** Whether a chapter's text was put into one of the reader's web views. */
    private fun loaded(chapter: Int): Boolean {
        // Walks the whole view tree and collects every WebView, so a chapter is found in whichever
        // page view holds it.
        fun webViews(v: View): List<WebView> = if (v is WebView) listOf(v)
            else if (v is ViewGroup) (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) } else emptyList()
        return webViews(reader.get().window.decorView).any {
            shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Text of chapter $chapter.") == true
        }
    }

    /** Presses the contents button and starts TabActivity with the intent the reader sent for 1124. */
    private fun openTabs(tab: Int): Pair<Intent, ActivityController<TabActivity>> {
        reader.get().findViewById<View>(R.id.btnTocMenu).performClick()
        // Takes the intent the reader started for a result when the contents button was pressed.
        val started = shadowOf(reader.get()).nextStartedActivityForResult
        assertEquals(TabActivity::class.java.name, started.intent.component!!.className)
        val tabs = Robolectric.buildActivity(TabActivity::class.java, started.intent).setup()
        // Tab 0 lists contents, 1 bookmarks, 2 highlights and 3 drawings, as the tests below use
        // them.
        tabs.get().findViewById<com.google.android.material.tabs.TabLayout>(R.id.layoutTabs).getTabAt(tab)!!.select()
        return started.intent to tabs
    }

    private fun rows(tabs: TabActivity, listId: Int, n: Int): List<View> {
        lateinit var list: RecyclerView
        // Waits until the list exists and has exactly n child views; list is set inside the
        // condition.
        waitFor("$n rows") { tabs.findViewById<RecyclerView?>(listId)?.also { list = it }?.childCount == n }
        return (0 until n).map { list.getChildAt(it) }
    }

    /** Hands the tab's result back to the reader as the system would. */
    private fun pick(request: Intent, tabs: TabActivity, code: Int): Intent {
        // A pick must finish the tab and set the given result code.
        assertTrue(tabs.isFinishing)
        assertEquals(code, shadowOf(tabs).resultCode)
        val data = shadowOf(tabs).resultIntent
        shadowOf(reader.get()).receiveResult(request, code, data)
        return data
    }

    private fun at(chapter: Int, subPage: Int) {
        // chapter is the pager's 0-based index, while loaded takes the 1-based number from the
        // text.
        waitFor("reader at chapter $chapter") { pager.currentItem == chapter && loaded(chapter + 1) }
        assertEquals(chapter, vm.getChapterIndexData().value!!.chapterNumber)
        assertEquals(subPage, vm.getChapterIndexData().value!!.pageNumber)
    }

    @Test fun contentsListIndentedAndPickOpensChapterAtAnchor() {
        val (request, tabs) = openTabs(0)
        val rows = rows(tabs.get(), R.id.listToc, 4)
        // The nested entry is indented by three spaces.
        assertEquals(listOf("One", "Two", "   Two A", "Three"), rows.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        rows[2].performClick()
        val link = pick(request, tabs.get(), TabActivity.GET_TOC).getSerializableExtra("toc_item") as Link
        assertTrue(link.href!!.endsWith("c2.xhtml#s2"))
        at(1, 0)
        // Picking an anchored entry also records its fragment id for chapter index 1.
        assertEquals("s2", vm.getSubtopicId(1))
    }

    @Test fun contentsPickInCurrentChapterThenPagingLoadsNextChapter() {
        val (request, tabs) = openTabs(0)
        // Picks "One" while chapter 0 is already open, then pages forward; chapter index 1 must
        // still load.
        rows(tabs.get(), R.id.listToc, 4)[0].performClick()
        pick(request, tabs.get(), TabActivity.GET_TOC)
        pager.currentItem = 1
        at(1, 0)
    }

    private fun storeMarks() {
        // A bookmark on chapter index 2, sub-page 1, which its row shows as "Three [page 2]".
        vm.setBookmarkChecked("Three", "OEBPS/c3.xhtml", 2, 1, false)
        vm.saveHighlights(HighlightData().apply {
            bookId = vm.getLiveVtBook().value!!.id; chapterIndex = 1; href = "OEBPS/c2.xhtml"; type = "highlight_green"
            // The span 0 to 17 matches the 17 characters of the content.
            content = "Text of chapter 2"; rangy = "type:textContent|0\$17\$1\$highlight_green\$"; start = 0; end = 17
        })
        // One pen path on chapter index 2, sub-page 2.
        vm.setDrawingUpdated("Three", "OEBPS/c3.xhtml", 2, 2, "c3_2_2", arrayListOf(PathData(EditAction.PEN, Point(5, 5), 1, 1)))
    }

    @Test fun bookmarkHighlightAndDrawingPicksOpenTheirPages() {
        storeMarks()
        var (request, tabs) = openTabs(1)
        val bookmark = rows(tabs.get(), R.id.listBookmarks, 1)[0]
        assertEquals("Three [page 2]", bookmark.findViewById<TextView>(R.id.tvTitle).text.toString())
        bookmark.performClick()
        assertEquals(1, pick(request, tabs.get(), TabActivity.GET_BOOKMARK).getParcelableExtra<VTBookmark>("bookmark_item")!!.subPageIndex)
        at(2, 1)

        openTabs(2).let { request = it.first; tabs = it.second }
        // The pick is made through the row's text view, not through the row itself.
        rows(tabs.get(), R.id.swipMenuRvHighlights, 1)[0].findViewById<TextView>(R.id.textContent).performClick()
        assertEquals("Text of chapter 2", pick(request, tabs.get(), TabActivity.GET_HIGHLIGHT).getParcelableExtra<HighlightData>("highlight_item")!!.content)
        at(1, 0)
        // Picked again, in the chapter already open, the highlight's chapter is loaded again.
        var emitted = 0
        // observeForever delivers the value already set once on registration, so a count above 1
        // means the second pick published again.
        vm.getChapterIndexData().observeForever { emitted++ }
        openTabs(2).let { request = it.first; tabs = it.second }
        rows(tabs.get(), R.id.swipMenuRvHighlights, 1)[0].findViewById<TextView>(R.id.textContent).performClick()
        pick(request, tabs.get(), TabActivity.GET_HIGHLIGHT)
        waitFor("chapter loaded again") { emitted > 1 }

        openTabs(3).let { request = it.first; tabs = it.second }
        rows(tabs.get(), R.id.listDrawings, 1)[0].performClick()
        assertEquals(2, pick(request, tabs.get(), TabActivity.GET_DRAWING).getParcelableExtra<VTDrawing>("drawing_item")!!.subPageIndex)
        at(2, 2)
        // Picking a drawing also turns drawing display on.
        assertEquals(true, vm.isDisplayDrawing().value)
    }

    @Test fun deletingAHighlightFromItsSwipeMenuRemovesTheRow() {
        storeMarks()
        val tabs = openTabs(2).second.get()
        // The delete button is inside the row's swipe menu.
        rows(tabs, R.id.swipMenuRvHighlights, 1)[0].findViewById<View>(R.id.layoutDeleteNote).performClick()
        waitFor("row removed") { tabs.findViewById<RecyclerView>(R.id.swipMenuRvHighlights).childCount == 0 }
        // Once the list is empty, the no-highlight message is shown.
        assertEquals(View.VISIBLE, tabs.findViewById<View>(R.id.tvNoHighlight).visibility)
    }
}
