/*
 * Robolectric tests that drive PdfActivity through the same intent VTReader.open sends for a
 * result, on small PDFs that PDFBox writes into the test's temporary folder. makePdf builds each
 * document and open captures the intent started from the host activity, then builds the reader
 * from it. Page loading, database writes and dialogs show up asynchronously, so every check that
 * depends on them goes through waitFor, which polls its condition. Stored state is read with raw
 * SQL through column, and text dialogs are answered through enter and latestAlert. Tests that
 * reopen a book destroy the first activity before the second open.
 */
package com.elvevel.vtreader.pdf

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.elvevel.vtreader.R
import com.elvevel.vtreader.VTReader
import com.elvevel.vtreader.core.PdfViewModel
import com.elvevel.vtreader.core.ReaderFixture.waitFor
import com.elvevel.vtreader.core.ReaderHost
import com.elvevel.vtreader.core.model.BookBuilder
import com.elvevel.vtreader.core.model.Type
import java.io.File
import kotlinx.android.synthetic.main.activity_pdf.*
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Jobs 17-21: PdfActivity started by the intent VTReader.open builds, on PDFs written here with PDFBox. */
@RunWith(RobolectricTestRunner::class)
class PdfActivityTest : ReaderHost() {
    /** Three pages, an outline (Chapter One > Part B, Chapter Two), a title and an author; locked when a password is given. */
    private fun makePdf(name: String, password: String? = null): File = File(tmp.root, name).also { f ->
        PDDocument().use { doc ->
            repeat(3) { doc.addPage(PDPage()) }
            // The title and author set here are the values finishingReturnsTitleAuthorAndCover
            // expects back in the result extras.
            doc.documentInformation.title = "Three Pages"
            doc.documentInformation.author = "Ann Author"
            // Builds one outline entry whose destination is a zero-based page index, so getPage(1)
            // is the second page.
            fun item(title: String, page: Int) = PDOutlineItem().apply {
                this.title = title
                // The destination holds the page object itself, which is how the jump test expects
                // choosing Chapter Two to land on page index 2.
                destination = PDPageFitDestination().apply { this.page = doc.getPage(page) }
            }
            doc.documentCatalog.documentOutline = PDDocumentOutline().apply {
                // Part B is nested under Chapter One, and the contents list is expected to show it
                // indented by two spaces.
                addLast(item("Chapter One", 0).apply { addLast(item("Part B", 1)) })
                addLast(item("Chapter Two", 2))
            }
            // The user password is needed to open the file and "owner" is the owner password, so a
            // locked document cannot load until the reader supplies the right one.
            if (password != null) doc.protect(StandardProtectionPolicy("owner", password, AccessPermission()).apply { encryptionKeyLength = 128 })
            // The document is saved encrypted when protected, and use closes it afterwards.
            doc.save(f)
        }
    }

    /** Opens the PDF as the host does (VTReader.open for a result) and waits until its pages are loaded. */
    private fun open(pdf: File, wait: Boolean = true): ActivityController<PdfActivity> {
        // This does not launch the reader itself: it makes the host ask for an activity, and the
        // intent is captured below so PdfActivity gets exactly the extras VTReader builds.
        VTReader.getInstance(app, root.path)!!.setBook(BookBuilder().title("Book").filename(pdf.name).filepath(pdf.path).bookType(Type.PDF).build()).open(host, true)
        // Each call takes the next queued intent, so a test that opens twice consumes one intent
        // per open in order.
        val started = shadowOf(host).nextStartedActivityForResult
        // The request code must be GET_BOOK_DETAILS, the same value the finishing tests expect as
        // the result code.
        assertEquals(VTReader.GET_BOOK_DETAILS, started.requestCode)
        // setup runs create, start and resume, but pages load later. With wait it polls for the
        // three pages makePdf writes. The locked test passes false because nothing loads before
        // the password.
        return Robolectric.buildActivity(PdfActivity::class.java, started.intent).setup().also { c ->
            if (wait) waitFor("${pdf.name} loaded") { c.get().pdfView.pageCount == 3 }
        }
    }

    /** First column of each row (read with a second handle on the app's database). */
    private fun column(sql: String, vararg args: Any): List<String> = io.submit<List<String>> {
        // Each ? is bound from args. List(c.count) moves the cursor once per row before reading
        // column 0, so no rows gives an empty list. The query runs on io and get() blocks, which
        // lets waitFor call column over and over.
        db.openHelper.readableDatabase.query(sql, args).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
    }.get()

    /**
     * With the activity's own factory and store, this returns the PdfViewModel instance the
     * activity already holds rather than a new one.
     */
    private fun pdfViewModel(a: PdfActivity) = ViewModelProviders.of(a, a.viewModelFactory).get(PdfViewModel::class.java)

    /**
     * The cast throws if the latest dialog is not an AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types into the dialog's text field and presses its positive button. */
    private fun enter(dialog: AlertDialog, text: String) {
        // Depth-first search of the view tree that returns the first EditText found, or null if
        // the dialog has none.
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Searching from the decor view covers the whole dialog window, including any custom
        // content view.
        find(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Only children currently laid out are read, so this is the list as shown, not the adapter's
     * full item count.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvBookmarkTitle).text.toString() }

    @Test fun pagesWithButtonsAndSeekbarAndResumesAtTheStoredPage() {
        val pdf = makePdf("three.pdf")
        val reader = open(pdf)
        val a = reader.get()
        // The label is the one-based page over the page count, so the first page reads "1 / 3".
        waitFor("label") { a.tvPages.text.toString() == "1 / 3" }
        a.btnNext.performClick()
        waitFor("next page") { a.pdfView.currentPage == 1 && a.tvPages.text.toString() == "2 / 3" }
        a.btnPrev.performClick()
        waitFor("previous page") { a.pdfView.currentPage == 0 }
        // Progress is a zero-based page index, so 2 is the third page.
        a.seekbarPages.progress = 2
        // Only the stop-tracking callback is replayed, so the jump is expected when a drag ends,
        // not on each progress change.
        shadowOf(a.seekbarPages).onSeekBarChangeListener.onStopTrackingTouch(a.seekbarPages)
        waitFor("seek") { a.pdfView.currentPage == 2 && a.tvPages.text.toString() == "3 / 3" }
        // Tearing the activity down is what the test relies on to get the current page written.
        reader.pause().stop().destroy()
        // current_page is zero-based: the third page is stored as "2".
        waitFor("page stored") { column("SELECT current_page FROM pdf_books WHERE path = ?", pdf.path) == listOf("2") }

        val again = open(pdf).get()
        waitFor("resumed") { again.pdfView.currentPage == 2 && again.tvPages.text.toString() == "3 / 3" }
        // Reopening the same path must reuse its row, leaving exactly one id.
        assertEquals(1, column("SELECT id FROM pdf_books WHERE path = ?", pdf.path).size)
    }

    @Test fun asksForThePasswordUntilTheRightOneOpensTheBook() {
        val a = open(makePdf("locked.pdf", "secret"), wait = false).get()
        // The safe cast tolerates no dialog, or a dialog of another type, while the prompt is
        // still on its way.
        waitFor("password prompt") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val first = latestAlert()
        assertEquals(a.getString(R.string.enter_password), first.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        enter(first, "wrong")
        // Identity, not content, shows the prompt was shown again after the wrong password.
        waitFor("asked again") { ShadowDialog.getLatestDialog() !== first && latestAlert().isShowing }
        // A wrong password must leave the document unloaded.
        assertEquals(0, a.pdfView.pageCount)
        enter(latestAlert(), "secret")
        waitFor("opened") { a.pdfView.pageCount == 3 }
        // The activity stays open once the right password is given.
        assertFalse(a.isFinishing)
    }

    @Test fun nightModeIsStoredAndAppliedOnTheNextOpen() {
        val pdf = makePdf("night.pdf")
        val reader = open(pdf)
        val a = reader.get()
        // The toolbar background is expected to be a plain ColorDrawable, or the cast throws.
        fun toolbarColor(r: PdfActivity) = (r.toolbarPdf.background as ColorDrawable).color
        // A fresh book starts with the day colour.
        assertEquals(a.getColor(R.color.whitefafa), toolbarColor(a))
        // Setting isChecked fires the switch's change listener as a tap would.
        a.switchBtnNightMode.isChecked = true
        waitFor("night colours") { toolbarColor(a) == a.getColor(R.color.night_mode) }
        // The default false means a missing key fails the check, so the flag must really be
        // written.
        assertTrue(app.getSharedPreferences("PDF_PREFERENCES", Context.MODE_PRIVATE).getBoolean("night_mode", false))
        reader.pause().stop().destroy()

        val again = open(pdf).get()
        // The second activity must read the stored flag and start checked.
        assertTrue(again.switchBtnNightMode.isChecked)
        assertEquals(a.getColor(R.color.night_mode), toolbarColor(again))
    }

    @Test fun bookmarksAreAddedRenamedAndDeletedAndTheContentsJump() {
        val pdf = makePdf("marks.pdf")
        val a = open(pdf).get()
        // The resource id the current icon drawable was created from tells which bookmark state is
        // shown.
        fun icon() = shadowOf(a.ivBookmark.drawable).createdFromResId
        // Bookmark titles on page index 1 of this file, found through the pdf_id join to its book
        // row.
        fun stored() = column("SELECT b.title FROM pdf_bookmarks b JOIN pdf_books p ON b.pdf_id = p.id WHERE p.path = ? AND b.page_index = 1", pdf.path)
        a.btnNext.performClick()
        waitFor("page 2") { a.pdfView.currentPage == 1 }
        // Tapping the icon on an unmarked page asks for a bookmark title.
        a.ivBookmark.performClick()
        enter(latestAlert(), "Intro")
        waitFor("bookmark stored") { stored() == listOf("Intro") && icon() == R.drawable.ic_pdf_bookmark_true }

        a.ivBookmarkList.performClick()
        // The sheet is a fragment added under this tag and shown later, so the test polls for its
        // dialog.
        waitFor("sheet shown") { (a.supportFragmentManager.findFragmentByTag("Pdf Bookmarks Dialog") as? PdfBookmarksDialog)?.dialog?.isShowing == true }
        val sheet = a.supportFragmentManager.findFragmentByTag("Pdf Bookmarks Dialog") as PdfBookmarksDialog
        val rv = sheet.dialog!!.findViewById<RecyclerView>(R.id.swipeMenuRvBookmarks)
        waitFor("bookmark listed") { rows(rv) == listOf("Intro") }
        // Edit and delete are views inside each row, reached through the row's child views.
        rv.getChildAt(0).findViewById<View>(R.id.tvBookmarkEdit).performClick()
        enter(latestAlert(), "Renamed")
        waitFor("renamed") { rows(rv) == listOf("Renamed") && stored() == listOf("Renamed") }
        rv.getChildAt(0).findViewById<View>(R.id.tvBookmarkDelete).performClick()
        // Delete asks for confirmation, and the positive button confirms it.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Once the page has no bookmark, the icon must return to the empty drawable.
        waitFor("deleted") { rv.childCount == 0 && stored().isEmpty() && icon() == R.drawable.ic_pdf_bookmark_false }

        // This switches the same list from custom bookmarks to the PDF's outline.
        sheet.dialog!!.findViewById<View>(R.id.tvExistingBookmarks).performClick()
        waitFor("contents listed") { rows(rv) == listOf("Chapter One", "  Part B", "Chapter Two") }
        // Row 2 is Chapter Two, whose destination is page index 2, and choosing it must also close
        // the sheet.
        rv.getChildAt(2).performClick()
        waitFor("jumped") { a.pdfView.currentPage == 2 && sheet.dialog?.isShowing != true }
        // The dismissed sheet leaves no observer behind, and the list button opens a new one.
        waitFor("sheet removed") { a.supportFragmentManager.findFragmentByTag("Pdf Bookmarks Dialog") == null }
        // isCustomBookmarkClicked must return a LiveData here, or !! throws.
        assertFalse(pdfViewModel(a).isCustomBookmarkClicked()!!.hasObservers())
        a.ivBookmarkList.performClick()
        waitFor("sheet shown again") { (a.supportFragmentManager.findFragmentByTag("Pdf Bookmarks Dialog") as? PdfBookmarksDialog)?.dialog?.isShowing == true }
        // Reopening must give a new fragment instance, not the dismissed one.
        assertNotSame(sheet, a.supportFragmentManager.findFragmentByTag("Pdf Bookmarks Dialog"))
    }

    @Test fun finishingReturnsTitleAuthorAndCover() {
        val pdf = makePdf("meta.pdf")
        val a = open(pdf).get()
        // single() fails unless exactly one row exists for the path.
        val id = column("SELECT id FROM pdf_books WHERE path = ?", pdf.path).single()
        // Finishing is what sets the result read below.
        a.finish()
        assertEquals(VTReader.GET_BOOK_DETAILS, shadowOf(a).resultCode)
        val result = shadowOf(a).resultIntent
        assertEquals("Three Pages", result.getStringExtra(VTReader.TITLE))
        assertEquals("Ann Author", result.getStringExtra(VTReader.AUTHOR))
        // The cover path is built from the row id, so id 1 would give pdf_covers/1/cover.jpg under
        // root.
        assertEquals(File(root, "pdf_covers/$id/cover.jpg").path, result.getStringExtra(VTReader.COVER_URL))
        // A non-empty file shows a cover image was really written, not just named.
        assertTrue(File(result.getStringExtra(VTReader.COVER_URL)!!).length() > 0)
    }

    @Test fun aCoverThatCannotBeSavedIsLeftOutOfTheResult() {
        // A plain file now sits at root's path, so no pdf_covers folder can be created beneath it.
        root.writeText("a file where the root folder should be")
        val a = open(makePdf("nocover.pdf")).get()
        a.finish()
        assertEquals(VTReader.GET_BOOK_DETAILS, shadowOf(a).resultCode)
        assertEquals("Three Pages", shadowOf(a).resultIntent.getStringExtra(VTReader.TITLE))
        // The title is still returned, and the cover extra is absent.
        assertNull(shadowOf(a).resultIntent.getStringExtra(VTReader.COVER_URL))
    }
}
