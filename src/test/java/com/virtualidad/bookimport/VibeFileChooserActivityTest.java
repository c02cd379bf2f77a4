/*
 * Robolectric tests that import books from MainActivity's Collection tab through
 * VibeFileChooserActivity. setUp builds a folder of books, folders and non-book files on the
 * emulated external storage. Each test starts MainActivity with startMain, which sets the shared
 * controller and main fields, and opens the chooser from the tab's buttons. It then checks the
 * listing, the picks, result code 3 with the comma-joined "file_chooser_msg" extra, and the copy
 * into FileManager.BOOK_READER_DIRECTORY. Results are handed back to main by hand with
 * receiveResult, and awaitCollection polls the database executor and main looper until the tab's
 * adapter holds the expected number of books.
 */
package com.virtualidad.bookimport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.elvevel.vtreader.pdf.PdfActivity;
import com.example.efernandez.seameo.Adapters.BookAdapter;
import com.example.efernandez.seameo.Database.BookDatabase;
import com.example.efernandez.seameo.FileManager;
import com.example.efernandez.seameo.MainActivity;
import com.example.efernandez.seameo.Models.Book;
import com.example.efernandez.seameo.R;
import com.example.efernandez.seameo.Fragments.CollectionFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Importing books from the Collection tab through the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class VibeFileChooserActivityTest {
    /**
     * Root of the emulated external storage; the chooser's first listing shows its folders,
     * "Books/" and "many/".
     */
    private File ext;
    private File folder;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The books folder (FileManager's static path) and the view model factory (static, holding the
        // first test's Application and so its database) outlive a test here: each test starts afresh.
        File[] left = new File(FileManager.BOOK_READER_DIRECTORY).listFiles();
        // Clears only the folder's direct entries, so copies from an earlier test are not counted
        // as books again.
        for (int i = 0; left != null && i < left.length; i++) left[i].delete();
        new File(FileManager.BOOK_READER_DIRECTORY).mkdirs();
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // The field is static, so its receiver is null; the next view model request builds a
        // factory around this test's Application.
        factory.set(null, null);
        ext = Environment.getExternalStorageDirectory();
        folder = new File(ext, "Books");
        // Fixture: a subfolder and a dot folder, two books, a text file and a hidden book. The
        // tests expect dot entries and non-books hidden, folders first, then names in
        // case-insensitive order ("A.epub" before "b.pdf"). 3000 and 1500 bytes later show as "2
        // KB" and "1 KB" (3000 / 1024 = 2, 1500 / 1024 = 1).
        new File(folder, "zeta").mkdirs();
        new File(folder, ".dot").mkdirs();
        write(new File(folder, "b.pdf"), 3000);
        write(new File(folder, "A.epub"), 1500);
        write(new File(folder, "notes.txt"), 10);
        write(new File(folder, ".hidden.epub"), 10);
    }

    @Test
    public void listsBooksAndFoldersSortedAndGoesBack() throws IOException {
        File many = new File(ext, "many");
        many.mkdirs();
        // 1030 entries, 6 more than the 1024 the chooser shows at once, so "more" must become
        // visible.
        for (int i = 0; i < 1030; i++) {
            write(new File(many, "m" + i + ".pdf"), 0);
        }
        startMain(new Intent());
        VibeFileChooserActivity chooser = tapImport();

        // Folders are shown with a trailing slash.
        assertArrayEquals(new String[]{"Books/", "many/"}, shown(chooser));
        click(chooser, "Books/");
        assertArrayEquals(new String[]{"zeta/", "A.epub", "b.pdf"}, shown(chooser));
        assertEquals(folder.getAbsolutePath(), ((TextView) chooser.findViewById(R.id.chooser_path)).getText().toString());
        assertEquals(View.GONE, chooser.findViewById(R.id.chooser_more).getVisibility());

        // Back from a subfolder returns to the listing above it instead of finishing.
        chooser.onBackPressed();
        click(chooser, "many/");
        assertEquals(1024, ((ListView) chooser.findViewById(R.id.chooser_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.chooser_more).getVisibility());

        chooser.onBackPressed();
        assertArrayEquals(new String[]{"Books/", "many/"}, shown(chooser));
        assertFalse(chooser.isFinishing());
        // Back at the top level finishes the chooser, which reports RESULT_CANCELED.
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    @Test
    public void pickingTwoBooksImportsThemAndOpensTheFirst() throws Exception {
        startMain(new Intent());
        VibeFileChooserActivity chooser = tapImport();
        click(chooser, "Books/");
        click(chooser, "b.pdf");
        click(chooser, "A.epub");
        // Picks are kept when the user leaves the folder and comes back.
        chooser.onBackPressed();
        click(chooser, "Books/");
        ListView list = chooser.findViewById(R.id.chooser_list);
        // Positions 1 and 2 are A.epub and b.pdf, since zeta/ sits at 0; both stay checked after
        // the round trip.
        assertTrue(list.isItemChecked(1) && list.isItemChecked(2));
        // With open book on, main later starts the reader for the first pick.
        chooser.findViewById(R.id.chooser_open_book).performClick();
        chooser.findViewById(R.id.chooser_import).performClick();

        assertTrue(chooser.isFinishing());
        assertEquals(3, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // Picks are joined in the order they were clicked, not the order they are listed.
        assertEquals("b.pdf,A.epub", result.getStringExtra("file_chooser_msg"));
        File copied = new File(FileManager.BOOK_READER_DIRECTORY, "b.pdf");
        // The copy must be byte for byte the same as the source.
        assertArrayEquals(Files.readAllBytes(new File(folder, "b.pdf").toPath()), Files.readAllBytes(copied.toPath()));

        shadowOf(main).receiveResult(chooser.getIntent(), 3, result);
        List<Book> books = awaitCollection(2);
        // The tab lists A before b; A's MD5 is checked against its source in Books, its path
        // against the books folder.
        assertBook(books.get(0), "A", "EPUB", "1 KB", new File(folder, "A.epub"));
        assertBook(books.get(1), "b", "PDF", "2 KB", copied);

        // The first book picked is opened in the reader.
        ShadowActivity.IntentForResult reader = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PdfActivity.class.getName(), reader.intent.getComponent().getClassName());
        assertEquals(copied.getPath(), reader.intent.getStringExtra("PATH"));
    }

    @Test
    public void startFileIsImportedOnceAndANameWithoutExtensionHasNoType() throws Exception {
        File start = new File(folder, "pdf_vs_epub.pdf");
        // 100 bytes gives "0 KB" (100 / 1024 = 0), and underscores in the name become spaces in
        // the title.
        write(start, 100);
        startMain(new Intent().putExtra("FILEPATH", start.getPath()));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Started with the start file, the chooser finishes during setup without any user input.
        VibeFileChooserActivity chooser = Robolectric.buildActivity(VibeFileChooserActivity.class, request).setup().get();
        assertTrue(chooser.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertBook(awaitCollection(1).get(0), "pdf vs epub", "PDF", "0 KB", start);
        // No reader is started for a start file.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Turning the screen does not import the start file again.
        main = controller.recreate().get();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // A name without an extension (in the hidden books folder) is imported with no type, like
        // any other unknown type; the next one is imported too.
        write(new File(FileManager.BOOK_READER_DIRECTORY, "README"), 10);
        write(new File(FileManager.BOOK_READER_DIRECTORY, "c.epub"), 10);
        // The tab already lists a book, so the fab starts the chooser this time.
        collection().requireView().findViewById(R.id.fab).performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result is built by hand; both named files were written straight into the books
        // folder, so no chooser runs.
        shadowOf(main).receiveResult(request, 3, new Intent().putExtra("file_chooser_msg", "README,c.epub"));
        List<String> listed = new ArrayList<>();
        // Order is not under test here, so the title:type pairs are sorted first; a missing type
        // shows as "null".
        for (Book book : awaitCollection(3)) listed.add(book.getTitle() + ":" + book.getBookType());
        Collections.sort(listed);
        assertEquals(Arrays.asList("README:null", "c:EPUB", "pdf vs epub:PDF"), listed);
    }

    private void startMain(Intent intent) {
        // setup runs the activity through create, start and resume, so the tabs exist.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    /**
     * Finds the Collection tab among main's current fragments.
     */
    private CollectionFragment2 collection() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectionFragment2) return (CollectionFragment2) fragment;
        }
        throw new AssertionError("no Collection tab");
    }

    /** Taps "import now" on the empty Collection tab and starts the chooser it asked for. */
    private VibeFileChooserActivity tapImport() {
        collection().requireView().findViewById(R.id.importNow).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VibeFileChooserActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(VibeFileChooserActivity.class, request.intent).setup().get();
    }

    /** The entries as the chooser shows them. */
    private static String[] shown(VibeFileChooserActivity chooser) {
        ListView list = chooser.findViewById(R.id.chooser_list);
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each row's view is built from the adapter directly, so rows need not be on screen.
            names[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        }
        return names;
    }

    private static void click(VibeFileChooserActivity chooser, String name) {
        ListView list = chooser.findViewById(R.id.chooser_list);
        // Looks the row up by its shown text; a missing name fails with that name as the message.
        int position = java.util.Arrays.asList(shown(chooser)).indexOf(name);
        assertTrue(name, position >= 0);
        // Clicks with a null view, at the row's position and with the position as id.
        list.performItemClick(null, position, position);
    }

    /** Waits until the Collection tab lists this many books, and returns them as listed. */
    private List<Book> awaitCollection(int count) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Lets work queued on the database executor and tasks posted to the main looper run
            // before the adapter is read; 200 tries of about 25 ms each give up after roughly five
            // seconds.
            BookDatabase.IO.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = collection().requireView().findViewById(R.id.listBooks);
            List<Book> books = ((BookAdapter) list.getAdapter()).getCurrentList();
            // Returns a copy, as the adapter's list may be replaced by a later update.
            if (books.size() == count) return new ArrayList<>(books);
            Thread.sleep(25);
        }
        throw new AssertionError("the Collection tab does not list " + count + " books");
    }

    private static void assertBook(Book book, String title, String type, String size, File file) throws Exception {
        assertEquals(title, book.getTitle());
        assertEquals(type, book.getBookType());
        assertEquals(size, book.getEpubFileSize());
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // Signum 1 keeps the digest positive, and %032x pads it to 32 lowercase hex digits, with
        // leading zeros kept.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), book.getMD5());
        // The stored path is always the books folder plus the file name, even when the source lay
        // elsewhere.
        assertEquals(new File(FileManager.BOOK_READER_DIRECTORY, file.getName()).getPath(), book.getFilePath());
    }

    private static void write(File file, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Bytes depend on the name's length, so files of the same size but with names of different
        // lengths differ; size 0 writes an empty file.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + file.getName().length());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
