/*
 * Exercises ReaderViewModel and VTReader under Robolectric with no reader screen. The first test
 * builds an EPUB with ReaderFixture and opens it. It then checks the book the view model exposes,
 * the row stored in Room, the flattened contents title, the chapter/page LiveData and the chapter
 * text fetched from the local server URL. The second test checks that createDirectories makes the
 * reader folders under a given root or under the default root. VTReader.clear runs before and
 * after every test, so no instance from one test is seen by the next.
 */
package com.elvevel.vtreader.core

import android.app.Activity
import android.os.Environment
import org.robolectric.RuntimeEnvironment
import com.elvevel.folioreader.Constants
import com.elvevel.vtreader.VTReader
import com.elvevel.vtreader.VTReaderApp
import com.elvevel.vtreader.core.manager.PreferenceManager
import com.elvevel.vtreader.di.VTReaderCoreModule
import java.io.File
import java.net.URL
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 9 without the screens: an EPUB opened through the local EPUB server is stored with its publication; job 23. */
@RunWith(RobolectricTestRunner::class)
class ReaderViewModelTest {
    /**
     * A fresh folder per test holds both the generated EPUB and the reader root.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication() as VTReaderApp
    /**
     * Held in a field only so stop() can stop the reader even when an assertion fails partway
     * through the test.
     */
    private var vm: ReaderViewModel? = null

    @Before fun reset() = VTReader.clear()

    @After fun stop() { vm?.stopReader(); VTReader.clear() }

    @Test fun opensAnEpubThroughTheLocalServerAndStoresItsPublication() {
        val epub = ReaderFixture.makeEpub(tmp.root, "story.epub", "Story")
        val host = Robolectric.setupActivity(Activity::class.java)
        val vm = ReaderFixture.open(app, host, ReaderFixture.epubBook(epub, "Story"), File(tmp.root, "root").path).also { this.vm = it }

        // The book id is "urn:" followed by the file name, not by the title.
        val book = vm.getLiveVtBook().value!!
        assertEquals("urn:story.epub", book.bookId)
        val db = VTReaderCoreModule().provideVtDatabase(app)
        // The DAO call runs on a worker thread and get() blocks until it returns; the row is
        // looked up by the EPUB's absolute path.
        val stored = Executors.newSingleThreadExecutor().submit<com.elvevel.vtreader.core.model.VTBook> {
            db.vtBookModel().getVtBookItem(epub.absolutePath)
        }.get().epubPublication!!
        db.close()
        assertEquals("Story", stored.metadata.title)
        assertEquals("Ann Author", stored.metadata.creators[0].name)
        assertEquals(listOf("OEBPS/text/c1.xhtml", "OEBPS/text/c2.xhtml"), stored.spines.map { it.href })
        assertEquals("OEBPS/images/cover.png", stored.coverLink.href)
        assertEquals(listOf("One", "Two"), stored.tableOfContents.map { it.bookTitle })
        assertEquals("OEBPS/text/c2.xhtml#a", stored.tableOfContents[1].tocLinks[0].href)
        // The flattened contents indent the nested entry and name the chapters.
        assertEquals("   Two A", vm.getChapterTitle("OEBPS/text/c2.xhtml#a"))
        // A new page number is published for the chapter already set.
        vm.setChapterIndex(1, 0, 3, 0)
        // After setChapterIndex(1, 0, 3, 0), only the page changes: the chapter stays 1 and the
        // page becomes 2.
        vm.updateChapterPageIndex(2)
        assertEquals(listOf(1, 2), vm.getChapterIndexData().value!!.let { listOf(it.chapterNumber, it.pageNumber) })

        // The chapter is served where the content view fetches it, and a missing file is not.
        val chapter = URL(Constants.LOCALHOST + "story.epub/" + stored.spines[1].href).readText()
        // Passing the served text as the message shows the body if the check fails.
        assertTrue(chapter, chapter.contains("Text of chapter 2."))
        // A path not in the archive gets a not-found response, which URL.readText surfaces as
        // FileNotFoundException.
        assertThrows(java.io.FileNotFoundException::class.java) { URL(Constants.LOCALHOST + "story.epub/OEBPS/none.xhtml").readText() }
    }

    @Test fun createDirectoriesMakesTheReaderFoldersUnderTheSavedRoot() {
        val root = File(tmp.root, "books/.reader")
        // getInstance returns a nullable instance, hence the !!, and createDirectories works under
        // the root passed here.
        VTReader.getInstance(app, root.path)!!.createDirectories()
        for (folder in listOf("drawings", "covers", "pdf_covers")) assertTrue(folder, File(root, folder).isDirectory)

        // With no root given, the default folder under external storage is made and saved as the root.
        VTReader.clear()
        // A null root makes VTReader fall back to the default folder.
        VTReader.getInstance(app, null)!!.createDirectories()
        val default = File(Environment.getExternalStorageDirectory(), ".VTREADER")
        // The chosen default is saved in PreferenceManager, so later instances read the same root.
        assertEquals(default.path, PreferenceManager(app).getRoot())
        assertTrue(File(default, "covers").isDirectory)

        VTReader.clear()
        // A null context fails at once with NullPointerException instead of returning null.
        assertThrows(NullPointerException::class.java) { VTReader.getInstance(null, null) }
    }
}
