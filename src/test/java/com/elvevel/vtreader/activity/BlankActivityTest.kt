/*
 * Checks that VTReader.deleteBook, through the BlankActivity it starts for a result, deletes the
 * stored rows and folders of the listed books and nothing else. openEpub fills the database and
 * folders the way an open reader does, and the PDF test body does the same through PdfActivity;
 * each reader is destroyed afterwards. delete runs BlankActivity from the intent the host recorded
 * and returns its result code and intent. Row counts go through ReaderHost's second database
 * handle on its io thread.
 */
package com.elvevel.vtreader.activity

import android.content.Intent
import android.graphics.Point
import androidx.lifecycle.ViewModelProviders
import com.elvevel.folioreader.Constants
import com.elvevel.vtreader.BuildConfig
import com.elvevel.vtreader.VTReader
import com.elvevel.vtreader.core.PdfViewModel
import com.elvevel.vtreader.core.ReaderFixture
import com.elvevel.vtreader.core.ReaderHost
import com.elvevel.vtreader.core.ReaderFixture.waitFor
import com.elvevel.vtreader.core.model.BookBuilder
import com.elvevel.vtreader.core.model.EditAction
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.PathData
import com.elvevel.vtreader.core.model.Type
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.util.DownloadCoverImage
import com.elvevel.vtreader.pdf.PdfActivity
import java.io.File
import java.net.URL
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2_streamer.server.EpubServerSingleton
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 22: VTReader.deleteBook starts BlankActivity, which deletes the books' reader data and returns 1145. */
@RunWith(RobolectricTestRunner::class)
class BlankActivityTest : ReaderHost() {
    /** BlankActivity's reader view model starts the EPUB server too; it is stopped for the next tests. */
    @After fun stopServer() { EpubServerSingleton.getEpubServerInstance(BuildConfig.PORT_NUMBER).stop() }

    /** Rows of a table whose column holds the value (read with a second handle on the app's database). */
    private fun count(table: String, column: String, value: Any): Int = io.submit<Int> {
        // The query runs on the io thread, and get() blocks the test until it returns. The value
        // is bound as an argument, and use closes the cursor after the first row's count is read.
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table WHERE $column = ?", arrayOf(value))
            .use { it.moveToFirst(); it.getInt(0) }
    }.get()

    /** Opens an EPUB in the reader and stores a bookmark, a highlight, a drawing and its cover as the reader does. */
    private fun openEpub(name: String): VTBook {
        val epub = ReaderFixture.makeEpub(tmp.root, name, name)
        val (reader, vm) = ReaderFixture.startReader(epub, name, root, 2)
        val book = vm.getLiveVtBook().value!!
        val href = book.epubPublication!!.spines[0].href
        vm.setBookmarkChecked("One", href, 0, 0, false)
        // The highlight is tied to the book id and the first spine item's href, so deleting by
        // book id has to reach this row.
        vm.saveHighlights(HighlightData().apply { bookId = book.id; this.href = href; start = 1; end = 4; content = "ext"; rangy = "1$4$1\$highlight_yellow$" })
        // The drawing is saved under id c1 at positions 0 and 0. The check below expects it as
        // drawings/<book id>/c1_0_0.txt under the root.
        vm.setDrawingUpdated("One", href, 0, 0, "c1", arrayListOf(PathData(EditAction.PEN, Point(1, 2), 0, 0).apply { addQuadToPoint(Point(3, 4)) }))
        val covers = vm.getRootDirectory() + "/covers/" + book.id
        // The cover is fetched from the local EPUB server at the book's cover href into
        // covers/<book id>. The download runs asynchronously, so the wait below also checks for
        // cover.jpg.
        DownloadCoverImage(Intent(), "COVER_URL", covers).execute(URL(Constants.LOCALHOST + name + "/" + book.epubPublication!!.coverLink.href))
        // Every store is asynchronous, so the test polls until each of the three tables holds
        // exactly one row for this book and the cover file exists.
        waitFor("$name data stored") {
            count("vtbookmarks", "vtbook_id", book.id) == 1 && count("highlights", "vtbook_id", book.id) == 1 &&
                count("vtdrawings", "vtbook_id", book.id) == 1 && File(covers, "cover.jpg").exists()
        }
        assertTrue(File(root, "drawings/${book.id}/c1_0_0.txt").exists())
        reader.pause().stop().destroy()
        return book
    }

    /** Runs BlankActivity from the intent VTReader.deleteBook builds and returns its result. */
    private fun delete(epubs: List<String>, pdfs: List<String>): Pair<Int, Intent> {
        // Robolectric only records the start of BlankActivity on the host, so the next lines build
        // that activity by hand.
        VTReader.getInstance(app, root.path)!!.deleteBook(ArrayList(epubs), ArrayList(pdfs), Type.EPUB, host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(BlankActivity.DELETE_BOOK_CODE, started.requestCode)
        val blank = Robolectric.buildActivity(BlankActivity::class.java, started.intent).setup().get()
        // setup() runs BlankActivity through create, start and resume. The test then idles the
        // main looper until the activity calls finish.
        waitFor("BlankActivity finished") { blank.isFinishing }
        return shadowOf(blank).resultCode to shadowOf(blank).resultIntent
    }

    /**
     * Two EPUBs are opened so that the kept one proves deletion is limited to the ids passed in.
     */
    @Test fun deletesTheReaderDataOfTheGivenBooksOnly() {
        val gone = openEpub("gone.epub")
        val kept = openEpub("kept.epub")

        val pdf = File(tmp.root, "doc.pdf").also { f -> PDDocument().use { it.addPage(PDPage()); it.save(f) } }
        VTReader.getInstance(app, root.path)!!.setBook(BookBuilder().title("Doc").filename(pdf.name).filepath(pdf.path).bookType(Type.PDF).build()).open(host)
        val pdfReader = Robolectric.buildActivity(PdfActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val pdfVm = ViewModelProviders.of(pdfReader.get(), pdfReader.get().viewModelFactory)[PdfViewModel::class.java]
        // The PDF's row is stored asynchronously, so its id is read only after getPdfBook returns
        // non-null.
        waitFor("PDF row stored") { pdfVm.getPdfBook() != null }
        val pdfId = pdfVm.getPdfBook()!!.id
        pdfVm.addBookmark("Mark", 0)
        waitFor("PDF bookmark and cover stored") {
            count("pdf_bookmarks", "pdf_id", pdfId) == 1 && File(root, "pdf_covers/$pdfId/cover.jpg").exists()
        }
        pdfReader.pause().stop().destroy()

        val (code, data) = delete(listOf(gone.filepath!!), listOf(pdf.path))
        assertEquals(1145, code)
        assertTrue(data.getBooleanExtra(BlankActivity.DELETE_BOOK_RESULT, false))
        for ((table, column) in listOf("vtbooks" to "id", "vtbookmarks" to "vtbook_id", "highlights" to "vtbook_id", "vtdrawings" to "vtbook_id")) {
            assertEquals(table, 0, count(table, column, gone.id))
            assertEquals(table, 1, count(table, column, kept.id))
        }
        assertEquals(0, count("pdf_books", "id", pdfId))
        assertEquals(0, count("pdf_bookmarks", "pdf_id", pdfId))
        assertFalse(File(root, "covers/${gone.id}").exists())
        assertFalse(File(root, "drawings/${gone.id}").exists())
        assertFalse(File(root, "pdf_covers/$pdfId").exists())
        assertTrue(File(root, "covers/${kept.id}/cover.jpg").exists())
        assertTrue(File(root, "drawings/${kept.id}").exists())
        // Deletion removes stored data and folders only; the PDF file itself stays on disk.
        assertTrue(pdf.exists())
    }

    @Test fun emptyListsComeBackAtOnce() {
        val (code, data) = delete(emptyList(), emptyList())
        assertEquals(1145, code)
        // The default here is true, so this passes only if BlankActivity put DELETE_BOOK_RESULT in
        // the intent and set it to false.
        assertFalse(data.getBooleanExtra(BlankActivity.DELETE_BOOK_RESULT, true))
    }
}
