/*
 * Tests the reader's Room database as VTReaderCoreModule provides it, with every DAO call run on
 * one worker thread through bg. It covers a book stored with its nested EpubPublication and read
 * back by file path, and the last-page update. It also checks how upsertHighlight merges
 * overlapping spans within one chapter, that a second PDF insert with the same id keeps the first
 * row, and that a bookmark is deleted by its page. Each test gets a newly opened database, and
 * close() shuts both the database and the executor.
 */
package com.elvevel.vtreader.core.db

import org.robolectric.RuntimeEnvironment
import com.elvevel.vtreader.VTReaderApp
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.PdfBook
import com.elvevel.vtreader.core.model.VTBookmark
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.di.VTReaderCoreModule
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2_streamer.model.publication.Contributor
import org.readium.r2_streamer.model.publication.EpubPublication
import org.readium.r2_streamer.model.publication.link.Link
import org.readium.r2_streamer.model.tableofcontents.TOCLink
import org.robolectric.RobolectricTestRunner

/** The reader's Room database, opened as VTReaderCoreModule builds it (checked-in Room 2.0 code). */
@RunWith(RobolectricTestRunner::class)
class VTBookDatabaseTest {
    private lateinit var db: VTBookDatabase
    /**
     * A single thread runs the DAO calls one after another, in the order they are submitted.
     */
    private val io = Executors.newSingleThreadExecutor()

    /** Room refuses queries on the main thread, as the app's tasks know. */
    private fun <T> bg(block: () -> T): T = io.submit(block).get()

    @Before fun open() {
        // The module is called directly, so the database is built exactly as the app builds it but
        // without the rest of the dependency graph.
        db = VTReaderCoreModule().provideVtDatabase(RuntimeEnvironment.getApplication() as VTReaderApp)
    }

    @After fun close() { db.close(); io.shutdown() }

    @Test fun storesAndReadsBackABookWithItsPublication() {
        // Metadata, a spine item, a cover and a two-level contents tree are all set, so each
        // nested part has to survive being stored and read back.
        val publication = EpubPublication().apply {
            metadata.title = "Book"
            metadata.identifier = "urn:book"
            metadata.creators.add(Contributor("Ann Author"))
            spines.add(Link().apply { id = "c1"; href = "OEBPS/c1.xhtml"; typeLink = "application/xhtml+xml" })
            coverLink = Link().apply { href = "OEBPS/cover.png" }
            tableOfContents.add(TOCLink().apply {
                href = "OEBPS/c1.xhtml"; bookTitle = "One"
                tocLinks.add(TOCLink().apply { href = "OEBPS/c1.xhtml#a"; bookTitle = "One A" })
            })
        }
        val book = VTBook().apply { bookId = "urn:book"; title = "Book"; filename = "b.epub"; filepath = "/books/b.epub"; epubPublication = publication }
        // The book is stored here and then found again by its filepath, not by its id.
        bg { db.vtBookModel().insert(book) }

        val read = bg { db.vtBookModel().getVtBookItem("/books/b.epub") }
        assertEquals("b.epub", read.filename)
        val p = read.epubPublication!!
        assertEquals("Book", p.metadata.title)
        assertEquals("Ann Author", p.metadata.creators[0].name)
        assertEquals("OEBPS/c1.xhtml", p.spines[0].href)
        assertEquals("OEBPS/cover.png", p.coverLink.href)
        assertEquals("One A", p.tableOfContents[0].tocLinks[0].bookTitle)

        // updateLastPage takes the row id, then the chapter index, then the page index: 3 and 2
        // come back as lastChapterIndex and lastPageIndex.
        bg { db.vtBookModel().updateLastPage(read.id, 3, 2) }
        val resumed = bg { db.vtBookModel().getVtBookItem("/books/b.epub") }
        assertEquals(3, resumed.lastChapterIndex)
        assertEquals(2, resumed.lastPageIndex)
    }

    /**
     * Builds a row for book 1 whose href comes from the chapter number and whose rangy comes from
     * the span; for example (1, 10, 20, "highlight_yellow") gives "10$20$1$highlight_yellow$".
     */
    private fun highlight(chapter: Int, start: Int, end: Int, type: String, content: String) = HighlightData().also {
        it.bookId = 1; it.chapterIndex = chapter; it.start = start; it.end = end; it.type = type; it.content = content
        it.href = "OEBPS/c$chapter.xhtml"; it.rangy = "$start$$end$1$$type$"
    }

    @Test fun upsertHighlightMergesOverlapsInTheSameChapter() {
        // Rows in chapter 1 and one in chapter 2 are inserted, so the test also checks that
        // merging never reaches across chapters.
        val dao = db.vtHighlightModel()
        bg {
            dao.insert(highlight(1, 10, 20, "highlight_yellow", "ABCDEFGHIJ"))
            dao.insert(highlight(1, 22, 25, "highlight_pink", "MNO"))
            dao.insert(highlight(2, 12, 18, "highlight_blue", "other"))
            // Starts inside 10..20 and runs past it: the old row grows to 10..30 in the new colour,
            // and the highlight now inside it goes.
            dao.upsertHighlight(highlight(1, 15, 30, "highlight_green", "FGHIJKLMNOPQRST"))
        }
        // getHighlightsByChapterNo takes the book id first and then the chapter; single() also
        // asserts that the merge left exactly one row.
        val merged = bg { dao.getHighlightsByChapterNo(1, 1) }.single()
        assertEquals(10, merged.start)
        assertEquals(30, merged.end)
        assertEquals("highlight_green", merged.type)
        // The merged content keeps the old text before the new start and then adds the new text:
        // "ABCDE" (positions 10 to 14) followed by "FGHIJKLMNOPQRST".
        assertEquals("ABCDEFGHIJKLMNOPQRST", merged.content)
        // The rangy is rebuilt from the merged start and end and from the new type.
        assertEquals("10$30$1\$highlight_green$", merged.rangy)
        // The chapter-2 row keeps its own colour.
        assertEquals("highlight_blue", bg { dao.getHighlightsByChapterNo(1, 2) }.single().type)

        // Starting before and ending inside: the start moves back and the new head is prepended.
        bg { dao.upsertHighlight(highlight(1, 5, 12, "highlight_yellow", "vwxyzAB")) }
        val grown = bg { dao.getHighlightsByChapterNo(1, 1) }.single()
        assertEquals(5, grown.start)
        assertEquals(30, grown.end)
        // The new text "vwxyzAB" covers 5 to 11, and the old content from position 12 on
        // ("CDEF…T") is appended to it.
        assertEquals("vwxyzABCDEFGHIJKLMNOPQRST", grown.content)

        // The same span again only changes the colour; no overlap elsewhere adds a row.
        bg { dao.upsertHighlight(highlight(1, 5, 30, "highlight_pink", "x")) }
        assertEquals("highlight_pink", bg { dao.getHighlightsByChapterNo(1, 1) }.single().type)
        bg { dao.upsertHighlight(highlight(1, 40, 45, "highlight_blue", "new")) }
        // The span 40 to 45 overlaps nothing, so it becomes a second row beside the merged 5 to 30
        // row.
        assertEquals(2, bg { dao.getHighlightsByChapterNo(1, 1) }.size)

        // Starting before and ending at its end: the new head is prepended too.
        bg { dao.upsertHighlight(highlight(1, 2, 30, "highlight_pink", "stuvwxyzABCDEFGHIJKLMNOPQRST")) }
        // With two rows in the chapter, the merged row is the one ending at 30.
        val longer = bg { dao.getHighlightsByChapterNo(1, 1) }.first { it.end == 30 }
        assertEquals(2, longer.start)
        // The new text already spans the whole merged range 2 to 30, so it becomes the content
        // unchanged.
        assertEquals("stuvwxyzABCDEFGHIJKLMNOPQRST", longer.content)
    }

    /**
     * Runs raw SQL through the open helper and reads the first column of the first row.
     */
    private fun count(sql: String) = bg { db.openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) } }

    @Test fun aStoredPdfIsKeptOnInsertAndABookmarkIsDeletedByItsPage() {
        fun pdf(page: Int, password: String?) = PdfBook().apply { id = 7; username = "u"; path = "/b.pdf"; currentPage = page; this.password = password }
        bg { db.pdfBookModel().addPdfBook(pdf(2, "secret")) }
        // The second insert has the same id 7 but page 0 and no password, and it must not replace
        // the stored row.
        bg { db.pdfBookModel().addPdfBook(pdf(0, null)) }
        // The PDF is looked up by username and path.
        val stored = bg { db.pdfBookModel().getPdfBookByFilePath("u", "/b.pdf") }!!
        assertEquals(listOf<Any?>(2, "secret"), listOf(stored.currentPage, stored.password))

        bg { db.vtBookmarkModel().addBookmark(VTBookmark().apply { vtBookId = 1; href = "OEBPS/c1.xhtml"; chapterPageIndex = 0; subPageIndex = 1 }) }
        // The stored href is "OEBPS/c1.xhtml" but the delete passes "c1.xhtml", so the row is
        // removed without the full href being given.
        bg { db.vtBookmarkModel().deleteBookmark(1, "c1.xhtml", 0, 1) }
        assertEquals(0, count("SELECT COUNT(*) FROM vtbookmarks"))
    }
}
