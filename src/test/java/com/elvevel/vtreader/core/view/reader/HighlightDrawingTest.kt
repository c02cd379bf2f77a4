/*
 * Drives a full ReaderActivity under Robolectric, with native graphics, to test highlights with
 * notes and freehand drawings. openReader builds a two-chapter EPUB, starts the reader and waits
 * until chapter 0's web view has received its HTML. The highlight tests act as the page script by
 * calling the ContentViewManager registered as the HighlightBridge JavaScript interface. They then
 * check the Room rows through the view model and the scripts loaded back into the web views. The
 * drawing test clicks the drawing menus, sends touch events to the chapter's VibeCanvas, saves,
 * and checks the saved file, the reload after paging and the blue pixels on screen.
 */
package com.elvevel.vtreader.core.view.reader

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.elvevel.vtreader.R
import com.elvevel.vtreader.activity.ReaderActivity
import com.elvevel.vtreader.core.ReaderFixture
import com.elvevel.vtreader.core.ReaderFixture.waitFor
import com.elvevel.vtreader.core.ReaderViewModel
import com.elvevel.vtreader.core.model.EditAction
import com.elvevel.vtreader.core.model.FontColor
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.view.DirectionalViewPager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Highlights with notes (job 13) and drawings (job 14) in the EPUB reader opened by ReaderActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HighlightDrawingTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The controller is kept so closeReader can take the activity through pause, stop and destroy.
     */
    private lateinit var reader: ActivityController<ReaderActivity>
    private lateinit var vm: ReaderViewModel
    /**
     * Getters rather than stored values, so each read finds the current view, adapter and book
     * after the reader has loaded.
     */
    private val pager get() = reader.get().findViewById<DirectionalViewPager>(R.id.vPagerReaderPage)
    private val adapter get() = pager.adapter as PageFragmentAdapter
    /**
     * The book's Room row id, used as the book id in highlight queries.
     */
    private val bookId get() = vm.getLiveVtBook().value!!.id

    /** Room refuses queries on the main thread. */
    private fun <T> bg(query: () -> T): T {
        // Runs the query on a fresh thread and joins it, so result is set, and visible to this
        // thread, before it is returned.
        var result: T? = null
        Thread { result = query() }.apply { start(); join() }
        // result is declared nullable, so the cast back to T is unchecked.
        @Suppress("UNCHECKED_CAST") return result as T
    }

    /**
     * Each chapter's paragraph names its own number, so loaded can tell which chapter a web view
     * holds.
     */
    private fun makeEpub() = ReaderFixture.writeEpub(File(tmp.root, "marks.epub"), "Marks", "marks-1",
        (1..2).map { "<p>Hello wonderful world of chapter $it.</p>" })

    @Before fun openReader() {
        // startReader hands back the activity controller and the view model as a pair.
        ReaderFixture.startReader(makeEpub(), "Marks", File(tmp.root, "root"), 2).let { reader = it.first; vm = it.second }
        waitFor("first chapter loaded") { loaded(0) }
    }

    @After fun closeReader() { reader.pause().stop().destroy() }

    /**
     * The adapter item at a chapter index is that chapter's PageFragment.
     */
    private fun page(chapter: Int) = adapter.getItem(chapter) as PageFragment
    private fun webView(chapter: Int) = page(chapter).view!!.findViewById<WebView>(R.id.contentWebView)
    /**
     * Chapter indexes start at 0 while the text counts from 1, hence chapter + 1.
     */
    private fun loaded(chapter: Int) =
        shadowOf(webView(chapter)).lastLoadDataWithBaseURL?.data?.contains("world of chapter ${chapter + 1}.") == true
    /** The object the page script reaches as HighlightBridge. */
    private fun bridge(chapter: Int) = shadowOf(webView(chapter)).getJavascriptInterface("HighlightBridge") as ContentViewManager

    /**
     * Remembers the last dialog returned, so openNote waits for a newly shown dialog instead of
     * returning the one from the previous call.
     */
    private var lastDialog: HighlightNoteDialog? = null

    private fun openNote(rangy: String): HighlightNoteDialog {
        bridge(0).showNoteDialog(rangy)
        // Waits for a note_dialog fragment that differs from the last one and already has its
        // view.
        waitFor("note dialog") {
            val dialog = page(0).fragmentManager?.findFragmentByTag("note_dialog") as? HighlightNoteDialog
            (dialog != null && dialog !== lastDialog && dialog.view != null).also { if (it) lastDialog = dialog }
        }
        return lastDialog!!
    }

    @Test fun highlightFromPageIsStoredMergedRestoredAndEditedFromItsDialog() {
        // The page script sends its serialized highlights, the new one's text and class.
        bridge(0).onReceiveHighlights("{\"rangy\":\"type:textContent|6\$15\$1\$highlight_yellow\$\",\"content\":\"wonderful\",\"color\":\"highlight_yellow\"}")
        // The stored rangy for chapter 0's href is read back with its "type:textContent|" prefix.
        waitFor("stored") { bg { vm.getRangyByHref(bookId, "OEBPS/c1.xhtml") } == "type:textContent|6\$15\$1\$highlight_yellow\$" }
        // Extending it over " world": rangy joins both into one span, the table merges them into one row.
        bridge(0).onReceiveHighlights("{\"rangy\":\"type:textContent|6\$21\$3\$highlight_yellow\$\",\"content\":\"wonderful world\",\"color\":\"highlight_yellow\"}")
        // The merged span reads 6 to 21 and keeps "$1$" in the middle, although the sent one had 3
        // there.
        val merged = "6\$21\$1\$highlight_yellow\$"
        waitFor("merged") { bg { vm.getRangyByHref(bookId, "OEBPS/c1.xhtml") } == "type:textContent|$merged" }
        val row = bg { vm.getHighlightByRangy(merged) }!!
        // The row holds the newly sent text, span 6 to 21 and chapter index 0 for c1.xhtml.
        assertEquals(listOf("wonderful world", 6, 21, 0), listOf(row.content, row.start, row.end, row.chapterIndex))

        // Restored to its own chapter's page only.
        waitFor("restored") { shadowOf(webView(0)).lastLoadedUrl?.contains("ssReader.setHighlights('type:textContent|$merged')") == true }
        // Chapter 1's web view never gets chapter 0's span; orEmpty covers a view that loaded no
        // URL at all.
        assertFalse(shadowOf(webView(1)).lastLoadedUrl.orEmpty().contains(merged))

        // A tap on it opens the note dialog: edit and save the note.
        var dialog = openNote(merged)
        assertEquals(View.VISIBLE, dialog.view!!.findViewById<View>(R.id.layoutHighlightMenu).visibility)
        dialog.view!!.findViewById<EditText>(R.id.editNote).setText("my note")
        dialog.view!!.findViewById<View>(R.id.btnSave).performClick()
        // Saving reaches the row asynchronously, hence the wait.
        waitFor("note saved") { bg { vm.getHighlightByRangy(merged) }?.note == "my note" }

        // Copy puts the text on the clipboard.
        dialog = openNote(merged)
        // The reopened dialog shows the note saved before.
        assertEquals("my note", dialog.view!!.findViewById<EditText>(R.id.editNote).text.toString())
        dialog.view!!.findViewById<View>(R.id.btnCopy).performClick()
        val clipboard = reader.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("wonderful world", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying also shows a "Copied" toast.
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        // Share offers the text; delete removes the row and clears the page's highlights.
        dialog = openNote(merged)
        dialog.view!!.findViewById<View>(R.id.btnShare).performClick()
        // Share starts a chooser that wraps an intent carrying the highlighted text as EXTRA_TEXT.
        val chooser = shadowOf(reader.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("wonderful world", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        dialog.view!!.findViewById<View>(R.id.btnDelete).performClick()
        // Once the row is deleted, the chapter's stored rangy comes back empty.
        waitFor("deleted") { bg { vm.getRangyByHref(bookId, "OEBPS/c1.xhtml") } == "" }
        // The page is then sent an empty highlight set, so its marks are cleared.
        waitFor("page cleared") { shadowOf(webView(0)).lastLoadedUrl?.contains("ssReader.setHighlights('')") == true }
    }

    /**
     * A plain FragmentActivity hosts the dialog, so no reader is needed.
     */
    @Test fun aNoteDialogRecreatedByARotationStillSavesTheNote() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var saved: String? = null
        // The callback is given only to newInstance; saved is set later only if the recreated
        // dialog still calls this object's saveNote.
        HighlightNoteDialog.newInstance(HighlightData().apply { note = "old" }, object : HighlightNoteDialog.Callback {
            override fun delete() {}
            override fun share() {}
            override fun copy() {}
            override fun saveNote(note: String) { saved = note }
            override fun onDismiss() {}
        }).show(host.get().supportFragmentManager, "note_dialog")
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // dialog under its tag.
        host.recreate()
        // Running the main looper lets the restored dialog create its view before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = host.get().supportFragmentManager.findFragmentByTag("note_dialog") as HighlightNoteDialog
        dialog.view!!.findViewById<EditText>(R.id.editNote).setText("new")
        dialog.view!!.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("new", saved)
    }

    /**
     * Sends one stroke from flat x, y pairs: the first pair is DOWN, the last is UP and the rest
     * are MOVE, 10 ms apart. For example 20,20,60,60,100,100,100,100 gives DOWN(20,20),
     * MOVE(60,60), MOVE(100,100), UP(100,100).
     */
    private fun stroke(canvas: VibeCanvas, vararg xy: Int) {
        val t = SystemClock.uptimeMillis()
        val points = xy.toList().chunked(2)
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x.toFloat(), y.toFloat(), 0))
        }
    }

    @Test fun drawingChoicesReachCanvasAndSavedDrawingIsShownAgain() {
        // Shows chapter index 1, the second chapter.
        pager.currentItem = 1
        waitFor("second chapter loaded") { loaded(1) }
        val activity = reader.get()
        activity.findViewById<View>(R.id.btnDrawingMenu).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbarDrawingMenu).visibility)
        val sheet = activity.findViewById<View>(R.id.bottomMenuDrawingSettings)
        val canvas = adapter.getVibeCanvas(1)!!
        // Opening the drawing menu puts the current chapter's canvas into edit mode.
        assertTrue(canvas.editMode)

        // The stroke colour button opens the colour sub-menu inside the drawing settings sheet.
        activity.findViewById<View>(R.id.imageStrokeColor).performClick()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.backgroundColorSubMenu).visibility)
        sheet.findViewById<View>(R.id.imageBlueColor).performClick()
        activity.findViewById<View>(R.id.imageStrokeSize).performClick()
        sheet.findViewById<View>(R.id.imageSize3).performClick()
        // The blue swatch gives colour index 3 and the third size button gives size index 2.
        assertEquals(3, canvas.strokeColor)
        assertEquals(2, canvas.strokeSize)
        // The view model holds the same colour and size as the canvas.
        assertEquals(listOf(3, 2), listOf(vm.getStrokeColor(), vm.getStrokeSize()))
        // The font colour swatches of the bottom menu (same ids) still set the font colour.
        activity.findViewById<View>(R.id.bottomMenuMainSettings).findViewById<View>(R.id.imageGreenColor).performClick()
        assertEquals(FontColor.GREEN, vm.getPageSettings().value!!.fontColor)
        assertEquals(3, canvas.strokeColor)

        // One diagonal stroke near the top left and one horizontal stroke along y = 300.
        stroke(canvas, 20, 20, 60, 60, 100, 100, 100, 100)
        stroke(canvas, 300, 300, 340, 300, 380, 300, 380, 300)
        assertEquals(2, canvas.pathData.size)
        // The eraser takes out the stroke it crosses.
        activity.findViewById<View>(R.id.imageStrokeEraser).performClick()
        assertEquals(EditAction.ERASER, canvas.editAction)
        // The eraser path runs along y = 310 from x 330 to 390, crossing only the second stroke.
        stroke(canvas, 330, 310, 360, 310, 390, 310, 390, 310)
        assertEquals(1, canvas.pathData.size)
        val kept = canvas.pathData[0]
        assertEquals(listOf(3, 2, 20, 20), listOf(kept.mColorIndex, kept.mSizeIndex, kept.mMoveToPoint.x, kept.mMoveToPoint.y))
        // The kept path's points are recorded so they can be compared after the reload.
        val points = kept.mQuadToPoint.map { it.x to it.y }

        activity.findViewById<View>(R.id.imageDrawingSave).performClick()
        // Saving writes the drawing row for chapter 1, page 0 asynchronously.
        waitFor("drawing row") { bg { vm.getDrawingInChapter(1, 0) } != null }
        val drawing = bg { vm.getDrawingInChapter(1, 0) }!!
        // The file is named after the row's fileName plus "_1_0.txt" for chapter 1, page 0, and it
        // starts with a START line.
        val file = File(drawing.filePath, drawing.fileName + "_1_0.txt")
        assertTrue(file.path, file.readText().startsWith("START 0 3 20 20 2\n"))

        // Leave drawing mode, page away and back: the chapter's canvas is filled from the file again.
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbarDrawingMenu).visibility)
        // Clearing the in-memory paths means the canvas can only be filled again from the file.
        canvas.clearPaths()
        pager.currentItem = 0
        waitFor("first chapter") { loaded(0) }
        pager.currentItem = 1
        // Coming back to chapter 1 refills its canvas with the one saved path.
        waitFor("drawing shown again") { adapter.getVibeCanvas(1)!!.pathData.size == 1 }
        val shown = adapter.getVibeCanvas(1)!!
        assertEquals(View.VISIBLE, shown.visibility)
        assertEquals(points, shown.pathData[0].mQuadToPoint.map { it.x to it.y })
        assertEquals(listOf(3, 2), listOf(shown.pathData[0].mColorIndex, shown.pathData[0].mSizeIndex))
        // On screen (blue pixels in the window) once the page script reports the chapter laid out.
        bridge(1).finishLoading()
        waitFor("drawing on screen") {
            val root = activity.window.decorView
            // Draws the whole window into a bitmap and counts pure blue pixels; more than 100
            // shows the blue stroke was drawn.
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            (0 until bmp.width).sumOf { x -> (0 until bmp.height).count { y -> bmp.getPixel(x, y) == Color.BLUE } } > 100
        }
    }
}
