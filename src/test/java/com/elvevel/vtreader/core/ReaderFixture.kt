/*
 * Shared helpers for the reader's Robolectric tests. waitFor is the polling loop the tests use to
 * let the main looper and background work catch up. makeEpub and writeEpub build small EPUB 2 zips
 * on disk, and epubBook wraps such a file as a VTBook. open repeats ReaderActivity's new-book
 * steps by hand on an activity that is built but not created, and returns its view model;
 * startReader runs the full activity lifecycle instead. ReaderHost gives subclasses a temp root, a
 * host activity, a second database handle and a single io thread, clearing the VTReader singleton
 * before and after each test.
 */
package com.elvevel.vtreader.core

import android.Manifest
import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.elvevel.vtreader.R
import com.elvevel.vtreader.VTReader
import com.elvevel.vtreader.VTReaderApp
import com.elvevel.vtreader.activity.ReaderActivity
import com.elvevel.vtreader.core.db.VTBookDatabase
import com.elvevel.vtreader.core.model.BookBuilder
import com.elvevel.vtreader.core.model.Type
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.util.FileUtil
import com.elvevel.vtreader.di.VTReaderCoreModule
import com.elvevel.vtreader.view.DirectionalViewPager
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test helpers shared by the reader's core tests: a small EPUB, and opening it as ReaderActivity does. */
object ReaderFixture {

    /**
     * Polls for up to 20 seconds. Each round advances the main looper by 20 ms, checks cond, then
     * sleeps 10 ms so background threads can progress. A timeout throws AssertionError naming what
     * was awaited.
     */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(10)
        }
    }

    /** An EPUB 2 zip: two chapters, a PNG cover and an NCX with a nested entry. */
    fun makeEpub(dir: File, name: String, title: String): File {
        // A 4-pixel-wide, 6-pixel-high RGB image, encoded in memory as PNG with ImageIO, serves as
        // the cover file.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Chapters go under OEBPS/text/. Each body's h1 carries id a, which the nested nav point
        // Two A targets through #a.
        return writeEpub(File(dir, name), title, "urn:$name", (1..2).map { "<h1 id=\"a\">Chapter $it</h1><p>Text of chapter $it.</p>" }, "text/",
            navPoint("p1", "One", "text/c1.xhtml") + navPoint("p2", "Two", "text/c2.xhtml", navPoint("p21", "Two A", "text/c2.xhtml#a")),
            "<dc:creator>Ann Author</dc:creator><meta name=\"cover\" content=\"cover\"/>",
            "<item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\"/>", mapOf("images/cover.png" to png))
    }

    fun navPoint(id: String, label: String, src: String, inner: String = "") =
        "<navPoint id=\"$id\"><navLabel><text>$label</text></navLabel><content src=\"$src\"/>$inner</navPoint>"

    /**
     * Writes an EPUB 2 zip with OEBPS/content.opf: chapters c1..cN with the given bodies at OEBPS/[dir]cN.xhtml,
     * in manifest and spine after the [items]; an NCX with the [navMap] points when given; then the [files] under OEBPS/.
     */
    fun writeEpub(file: File, title: String, id: String, bodies: List<String>, dir: String = "", navMap: String? = null,
                  meta: String = "", items: String = "", files: Map<String, ByteArray> = emptyMap()): File {
        // Chapter numbers start at 1, so bodies[n - 1] is chapter n. An empty list gives no
        // chapters and an empty spine.
        val chapters = bodies.indices.map { it + 1 }
        ZipOutputStream(FileOutputStream(file)).use { z ->
            fun put(path: String, bytes: ByteArray) { z.putNextEntry(ZipEntry(path)); z.write(bytes); z.closeEntry() }
            // String.toByteArray encodes the text as UTF-8.
            fun put(path: String, text: String) = put(path, text.toByteArray())
            // The OCF container format requires mimetype as the first entry.
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">" +
                "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
            // The NCX item and the spine's toc attribute appear only when navMap is given. The
            // extra items come before the chapter items.
            put("OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">" +
                "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>$title</dc:title><dc:identifier id=\"uid\">$id</dc:identifier>$meta</metadata><manifest>" +
                (if (navMap != null) "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" else "") + items +
                chapters.joinToString("") { "<item id=\"c$it\" href=\"${dir}c$it.xhtml\" media-type=\"application/xhtml+xml\"/>" } +
                "</manifest><spine${if (navMap != null) " toc=\"ncx\"" else ""}>" + chapters.joinToString("") { "<itemref idref=\"c$it\"/>" } + "</spine></package>")
            if (navMap != null) put("OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" +
                navMap + "</navMap></ncx>")
            for (n in chapters) put("OEBPS/${dir}c$n.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head><title>c$n</title></head><body>${bodies[n - 1]}</body></html>")
            // Extra files go under OEBPS/, so manifest hrefs such as images/cover.png resolve
            // beside content.opf.
            for ((path, bytes) in files) put("OEBPS/$path", bytes)
        }
        return file
    }

    fun epubBook(file: File, title: String): VTBook =
        BookBuilder().title(title).filename(file.name).filepath(file.absolutePath).bookType(Type.EPUB).build()

    /**
     * Builds the ReaderActivity intent with VTReader.open, injects the activity from the app's graph
     * and does what its onCreate does for a new book; returns the activity's ReaderViewModel once the
     * stored book carries its publication.
     */
    fun open(app: VTReaderApp, host: Activity, book: VTBook, root: String): ReaderViewModel {
        // Here open gets no second argument, and the intent is taken from the plain
        // started-activity queue, unlike in startReader.
        VTReader.getInstance(app, root)!!.setBook(book).open(host)
        val intent = shadowOf(host).nextStartedActivity
        // get() without setup leaves onCreate unrun, so the lines below inject the activity and
        // perform its new-book steps themselves.
        val activity = Robolectric.buildActivity(ReaderActivity::class.java, intent).get()
        app.activityInjector().inject(activity)
        val vm = ViewModelProviders.of(activity, activity.viewModelFactory).get(ReaderViewModel::class.java)
        // An empty forever observer gives the book LiveData an active observer for the rest of the
        // test; it is never removed.
        vm.getLiveVtBook().observeForever { }
        vm.saveRootDirectory(intent.getStringExtra(ReaderActivity.INTENT_ROOT_DIRECTORY)!!)
        FileUtil.createReaderDirectories(activity)
        vm.saveVtBook(intent.getParcelableExtra<VTBook>(ReaderActivity.INTENT_BOOK)!!)
        // The wait ends only when the stored book is this file and its publication has been
        // parsed.
        waitFor("${book.filename} opened") {
            vm.getLiveVtBook().value?.let { it.filepath == book.filepath && it.epubPublication != null } == true
        }
        return vm
    }

    /**
     * Starts ReaderActivity (storage granted) from the intent VTReader.open sends from a host activity, waits
     * until its [chapters] are in the pager and returns it with its ReaderViewModel.
     */
    fun startReader(epub: File, title: String, root: File, chapters: Int): Pair<ActivityController<ReaderActivity>, ReaderViewModel> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val host = Robolectric.setupActivity(Activity::class.java)
        VTReader.clear()
        // open(host, true) starts the reader for a result, so its intent is read from the
        // for-result queue.
        VTReader.getInstance(app, root.path)!!.setBook(epubBook(epub, title)).open(host, true)
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup()
        val vm = ViewModelProviders.of(reader.get(), reader.get().viewModelFactory).get(ReaderViewModel::class.java)
        // setup() runs create through resume. The reader counts as open once the pager adapter
        // holds the expected number of chapters.
        waitFor("book opened") { reader.get().findViewById<DirectionalViewPager>(R.id.vPagerReaderPage).adapter?.count == chapters }
        return reader to vm
    }
}

/** What the tests that open books from a plain host activity set up: a root folder, the host and a second handle on the app's database. */
abstract class ReaderHost {
    @get:Rule val tmp = TemporaryFolder()
    protected val app get() = RuntimeEnvironment.getApplication() as VTReaderApp
    protected val root get() = File(tmp.root, "root")
    protected lateinit var host: FragmentActivity
    protected lateinit var db: VTBookDatabase
    /**
     * A single thread runs the queries that subclasses submit one at a time; it is shut down after
     * each test.
     */
    protected val io: ExecutorService = Executors.newSingleThreadExecutor()

    @Before fun setUpHost() {
        VTReader.clear()
        host = Robolectric.setupActivity(FragmentActivity::class.java)
        db = VTReaderCoreModule().provideVtDatabase(app)
    }

    /**
     * The database is closed and the executor shut down before the singleton is cleared again for
     * the next test.
     */
    @After fun tearDownHost() { db.close(); io.shutdown(); VTReader.clear() }
}
