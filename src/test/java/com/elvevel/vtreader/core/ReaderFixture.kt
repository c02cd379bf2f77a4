package com.elvevel.vtreader.core

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ViewModelProviders
import com.elvevel.vtreader.VTReader
import com.elvevel.vtreader.VTReaderApp
import com.elvevel.vtreader.activity.ReaderActivity
import com.elvevel.vtreader.core.model.BookBuilder
import com.elvevel.vtreader.core.model.Type
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.util.FileUtil
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helpers shared by the reader's core tests: a small EPUB, and opening it as ReaderActivity does. */
object ReaderFixture {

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
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val file = File(dir, name)
        ZipOutputStream(FileOutputStream(file)).use { z ->
            fun put(path: String, bytes: ByteArray) { z.putNextEntry(ZipEntry(path)); z.write(bytes); z.closeEntry() }
            fun put(path: String, text: String) = put(path, text.toByteArray())
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">" +
                "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
            put("OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">" +
                "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>$title</dc:title><dc:identifier id=\"uid\">urn:$name</dc:identifier>" +
                "<dc:creator>Ann Author</dc:creator><meta name=\"cover\" content=\"cover\"/></metadata><manifest>" +
                "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" +
                "<item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\"/>" +
                "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>" +
                "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>" +
                "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>")
            put("OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" +
                "<navPoint id=\"p1\"><navLabel><text>One</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>" +
                "<navPoint id=\"p2\"><navLabel><text>Two</text></navLabel><content src=\"text/c2.xhtml\"/>" +
                "<navPoint id=\"p21\"><navLabel><text>Two A</text></navLabel><content src=\"text/c2.xhtml#a\"/></navPoint></navPoint>" +
                "</navMap></ncx>")
            for (n in 1..2) put("OEBPS/text/c$n.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head><title>c$n</title></head><body><h1 id=\"a\">Chapter $n</h1><p>Text of chapter $n.</p></body></html>")
            put("OEBPS/images/cover.png", png)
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
        VTReader.getInstance(app, root)!!.setBook(book).open(host)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(ReaderActivity::class.java, intent).get()
        app.activityInjector().inject(activity)
        val vm = ViewModelProviders.of(activity, activity.viewModelFactory).get(ReaderViewModel::class.java)
        vm.getLiveVtBook().observeForever { }
        vm.saveRootDirectory(intent.getStringExtra(ReaderActivity.INTENT_ROOT_DIRECTORY)!!)
        FileUtil.createReaderDirectories(activity)
        vm.saveVtBook(intent.getParcelableExtra<VTBook>(ReaderActivity.INTENT_BOOK)!!)
        waitFor("${book.filename} opened") {
            vm.getLiveVtBook().value?.let { it.filepath == book.filepath && it.epubPublication != null } == true
        }
        return vm
    }
}
