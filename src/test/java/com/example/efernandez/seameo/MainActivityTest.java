/*
 * Robolectric tests of MainActivity's library screen against the Room database held by
 * BookDatabase. setUp routes the architecture components' disk work to BookDatabase.IO, clears the
 * seameo preferences and queues a deleteAll, and tearDown removes that routing. Tests seed rows
 * with store, launch the screen with start, and act through the details dialog (tag book_details)
 * and the options bottom sheet (tag bottom_sheet) as a user would. Rows are read back through the
 * DAO's LiveData with allBooks. Activities the screen starts for a result are captured, and their
 * results are fed back with receiveResult.
 */
package com.example.efernandez.seameo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvevel.vtreader.activity.BlankActivity;
import com.elvevel.vtreader.activity.ReaderActivity;
import com.elvevel.vtreader.core.model.VTBook;
import com.elvevel.vtreader.pdf.PdfActivity;
import com.example.efernandez.seameo.Database.BookDatabase;
import com.example.efernandez.seameo.Fragments.CollectionFragment2;
import com.example.efernandez.seameo.Fragments.DownloadFragment2;
import com.example.efernandez.seameo.Interface.BookDao;
import com.example.efernandez.seameo.Models.Book;

import org.junit.After;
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
import java.util.List;
import java.util.concurrent.Callable;

/** The host's library screen: tabs, view mode, details dialog, opening and deleting books. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BookDao dao;
    private MainActivity main;

    @Before
    public void setUp() {
        // Room's background work runs on the app's database thread, so settle() can wait for it.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                // Room's background work, such as LiveData queries, runs on BookDatabase.IO
                // instead of the default pool.
                BookDatabase.IO.execute(runnable);
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                // Posted work runs when Robolectric's main looper is idled.
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public boolean isMainThread() {
                // True only on the main looper's own thread.
                return Looper.getMainLooper().isCurrentThread();
            }
        });
        // Granting storage permission lets the screen use the books folder without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(FileManager.BOOK_READER_DIRECTORY).mkdirs();
        // commit writes synchronously, so the cleared preferences are in place before any activity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("seameo", 0).edit().clear().commit();
        dao = BookDatabase.getInstance(RuntimeEnvironment.getApplication()).bookDao();
        // Queued on IO without waiting for it.
        BookDatabase.IO.execute(dao::deleteAll);
    }

    @Test
    public void collectionListsBooksByTitleOrEmptyAndFollowsViewMode() throws Exception {
        start();
        CollectionFragment2 collection = fragment(CollectionFragment2.class);
        // With no rows, the empty message and the import button are shown.
        assertEquals(View.VISIBLE, collection.requireView().findViewById(R.id.emptyCollection).getVisibility());
        assertEquals(View.VISIBLE, collection.requireView().findViewById(R.id.importNow).getVisibility());

        // Mango is not downloaded, so the Collection tab lists only the other two, in title order.
        store(book("zebra tales", "EPUB", true), book("Apple pie", "PDF", true), book("Mango", "EPUB", false));
        RecyclerView list = collection.requireView().findViewById(R.id.listBooks);
        RecyclerView grid = collection.requireView().findViewById(R.id.gridBooks);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Apple pie", title(list, 0));
        assertEquals("zebra tales", title(list, 1));
        assertEquals(View.GONE, collection.requireView().findViewById(R.id.emptyCollection).getVisibility());
        assertEquals(View.VISIBLE, collection.requireView().findViewById(R.id.fab).getVisibility());

        // The bottom sheet switches both tabs to the grid, and the mode is kept for the next launch.
        assertEquals(View.VISIBLE, list.getVisibility());
        // The options menu item opens the bottom sheet.
        shadowOf(main).clickMenuItem(R.id.actionOptions);
        settle();
        sheet().requireView().findViewById(R.id.viewGrid).performClick();
        settle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid mode applies to the Downloads tab too.
        assertEquals(View.VISIBLE, fragment(DownloadFragment2.class).requireView().findViewById(R.id.gridBooks).getVisibility());
        // A second activity must come up in grid mode, showing the mode was stored.
        start();
        assertEquals(View.VISIBLE, fragment(CollectionFragment2.class).requireView().findViewById(R.id.gridBooks).getVisibility());
    }

    @Test
    public void readOpensEpubAndPdfInTheReaderAndStoresTheReturnedDetails() throws Exception {
        Book epub = book("Alpha", "EPUB", true);
        // Fixed ids let the returned details be matched to the row afterwards.
        epub.setId(11);
        Book pdf = book("Beta", "PDF", true);
        pdf.setId(22);
        store(epub, pdf);
        start();

        // Position 0 is Alpha, the first title in order.
        Intent reader = read(0);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        VTBook vtBook = reader.getParcelableExtra("INTENT_VTBOOK");
        // The path is BOOK_READER_DIRECTORY plus the name book() gave the file.
        assertEquals(FileManager.BOOK_READER_DIRECTORY + "/Alpha.epub", vtBook.getFilepath());
        assertEquals("Alpha.epub", vtBook.getFilename());
        assertEquals(11, vtBook.getId());
        assertEquals(FileManager.READER_DIRECTORY, reader.getStringExtra("INTENT_ROOT_DIRECTORY"));

        // The extras mimic what the reader returns: TITLE, AUTHOR and COVER_URL.
        Intent details = new Intent().putExtra("TITLE", "Alpha, the book").putExtra("AUTHOR", "Ann Writer")
                .putExtra("COVER_URL", "/covers/11/cover.jpg");
        // Delivered with the same request code read asserts, as if the reader had finished.
        shadowOf(main).receiveResult(reader, 1156, details);
        settle();
        // The row must now carry the returned title, author and cover.
        Book stored = stored(11);
        assertEquals("Alpha, the book", stored.getTitle());
        assertEquals("Ann Writer", stored.getAuthor());
        assertEquals("/covers/11/cover.jpg", stored.getCover());

        // "Alpha, the book" still sorts before "Beta", so position 1 is the PDF.
        Intent pdfReader = read(1);
        assertEquals(PdfActivity.class.getName(), pdfReader.getComponent().getClassName());
        // A PDF goes to PdfActivity with plain PATH, FILENAME and BOOKNAME extras instead of a
        // VTBook.
        assertEquals(FileManager.BOOK_READER_DIRECTORY + "/Beta.pdf", pdfReader.getStringExtra("PATH"));
        assertEquals("Beta.pdf", pdfReader.getStringExtra("FILENAME"));
        assertEquals("Beta", pdfReader.getStringExtra("BOOKNAME"));
    }

    @Test
    public void detailsDialogRefusesAFifthDownload() throws Exception {
        for (int i = 0; i < 4; i++) {
            Book downloading = book("Busy " + i, "EPUB", false);
            // Not downloaded with progress 50, so each of these four counts as a running download.
            downloading.setProgress(50);
            store(downloading);
        }
        store(book("Waiting", "EPUB", false));
        start();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        settle();
        RecyclerView list = fragment(DownloadFragment2.class).requireView().findViewById(R.id.listBooks);
        // Scrolling lays out position 4 so its view holder can be found.
        list.scrollToPosition(4);
        settle();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        settle();
        TextView button = dialog().requireView().findViewById(R.id.readButton);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        settle();
        // The text view of the Material Snackbar, present in the activity's views only while one
        // is shown.
        TextView snackbar = main.findViewById(R.id.snackbar_text);
        assertNotNull(snackbar);
        assertEquals(main.getString(R.string.max_downloads), snackbar.getText().toString());
    }

    @Test
    public void selectedBooksAreDeletedThroughTheReaderWithTheirFilesAndRows() throws Exception {
        Book epub = book("Alpha", "EPUB", true);
        Book pdf = book("Beta", "PDF", true);
        Book kept = book("Gamma", "EPUB", true);
        store(epub, pdf, kept);
        for (Book book : new Book[]{epub, pdf, kept}) {
            // Each file gets three bytes so its deletion can be checked.
            try (FileOutputStream out = new FileOutputStream(book.getFilePath())) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        start();
        shadowOf(main).clickMenuItem(R.id.actionOptions);
        settle();
        // Delete mode turns row clicks into selection.
        sheet().requireView().findViewById(R.id.deleteMode).performClick();
        settle();
        RecyclerView list = fragment(CollectionFragment2.class).requireView().findViewById(R.id.listBooks);
        // Positions 0 and 1 are Alpha and Beta, so Gamma, at 2, stays unselected.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // A fresh menu filled by onCreateOptionsMenu shows whether the delete action is visible
        // now.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.tabs)).getMenu();
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.actionDelete).isVisible());

        // Delete hands the selected books to BlankActivity for a result, under DELETE_BOOK_CODE.
        shadowOf(main).clickMenuItem(R.id.actionDelete);
        settle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BlankActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(BlankActivity.DELETE_BOOK_CODE, request.requestCode);
        // BlankActivity runs with the captured intent and finishes on its own.
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, request.intent).setup().get();
        settle(blank::isFinishing);
        // Its result code and intent go back to the screen as the real result would.
        shadowOf(main).receiveResult(request.intent, shadowOf(blank).getResultCode(), shadowOf(blank).getResultIntent());
        // Waits until the deletion reaches the files.
        settle(() -> !new File(pdf.getFilePath()).exists());

        assertFalse(new File(epub.getFilePath()).exists());
        assertFalse(new File(pdf.getFilePath()).exists());
        assertTrue(new File(kept.getFilePath()).exists());
        List<Book> left = allBooks();
        assertEquals(1, left.size());
        assertEquals("Gamma", left.get(0).getTitle());
        // The kept row must not stay marked as selected.
        assertFalse(left.get(0).isSelected());
    }

    @After
    public void tearDown() {
        // A null delegate restores the default executor for later tests.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * Downloaded books get progress 100 and a file path whose extension follows the type; others
     * get a download URL and progress 0.
     */
    private static Book book(String title, String type, boolean downloaded) {
        Book book = new Book();
        book.setTitle(title);
        book.setBookType(type);
        book.setDownloaded(downloaded);
        book.setProgress(downloaded ? 100 : 0);
        if (downloaded) {
            book.setFilePath(FileManager.BOOK_READER_DIRECTORY + "/" + title + ("PDF".equals(type) ? ".pdf" : ".epub"));
        } else {
            book.setEpubURL("http://127.0.0.1:8090/" + title + ".epub");
        }
        return book;
    }

    private void store(Book... books) throws Exception {
        for (Book book : books) {
            // Each insert is awaited before the next.
            BookDatabase.IO.submit(() -> dao.insertImported(book)).get();
        }
        settle();
    }

    private void start() throws Exception {
        // setup takes the activity through resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle();
    }

    private Intent read(int position) throws Exception {
        RecyclerView list = fragment(CollectionFragment2.class).requireView().findViewById(R.id.listBooks);
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        TextView button = dialog().requireView().findViewById(R.id.readButton);
        assertEquals("Read", button.getText().toString());
        button.performClick();
        settle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Every read must use this request code, the one the result test replays.
        assertEquals(1156, started.requestCode);
        return started.intent;
    }

    private List<Book> allBooks() throws Exception {
        LiveData<List<Book>> books = dao.getAllBooks();
        Observer<List<Book>> observer = list -> { };
        // LiveData from Room only loads while observed, so a no-op observer starts the query.
        books.observeForever(observer);
        settle(() -> books.getValue() != null);
        // The observer is removed, and the last value stays available from getValue.
        books.removeObserver(observer);
        return books.getValue();
    }

    private Book stored(int id) throws Exception {
        for (Book book : allBooks()) {
            // getId can be null, so it is checked before the unboxed comparison.
            if (book.getId() != null && book.getId() == id) return book;
        }
        throw new AssertionError("no book " + id);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private DialogFragment dialog() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("book_details");
    }

    private DialogFragment sheet() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("bottom_sheet");
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemTitle)).getText().toString();
    }

    /** Lets the database, the list diffing and the main looper finish their work. */
    private static void settle() throws Exception {
        Settle.rounds(6, 10, 5);
    }

    private static void settle(Callable<Boolean> done) throws Exception {
        // Like settle, but waits until done returns true.
        Settle.until(done, 6, 10, 5);
    }
}
