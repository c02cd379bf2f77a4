/*
 * Robolectric tests of the host app's Downloads tab and DownloadService, with a CatalogueServer
 * serving files from a temporary folder on the port of the app's catalogue_base_url. setUp starts
 * the server, records each DownloadService.NOTIFICATION broadcast into broadcasts and launches
 * MainActivity. Tests write book files with book, pull to refresh through refresh, and use the
 * details dialog through open and click. The service is never started by the framework here; its
 * intent is taken from the activity and passed to onHandleIntent by hand. Each step ends in
 * settle, which hands the waiting to Settle before anything is asserted.
 */
package com.example.efernandez.seameo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.elvevel.vtreader.activity.ReaderActivity;
import com.elvevel.vtreader.core.model.VTBook;
import com.example.efernandez.seameo.Adapters.BookAdapter;
import com.example.efernandez.seameo.Database.BookDatabase;
import com.example.efernandez.seameo.Fragments.CollectionFragment2;
import com.example.efernandez.seameo.Fragments.DownloadFragment2;
import com.example.efernandez.seameo.Interface.BookDao;
import com.example.efernandez.seameo.Models.Book;
import com.example.efernandez.seameo.stub.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/** The Downloads tab fed by the catalogue, and DownloadService downloading into the books folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * The receiver appends in arrival order, so the last element is the latest broadcast; each
     * test instance starts with an empty list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private CatalogueServer server;
    private File catalogue;
    private BookDao dao;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granting storage permission up front lets the app write to the books folder without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // mkdirs creates the books folder, or does nothing if it already exists.
        new File(FileManager.BOOK_READER_DIRECTORY).mkdirs();
        dao = BookDatabase.getInstance(app).bookDao();
        // The view model factory keeps the first test's Application (and so its database).
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Clearing the static instance makes the next factory lookup build a new one for this
        // test's Application.
        factory.set(null, null);
        // A new catalogue folder per test, so files from one test are never served in another.
        catalogue = Files.createTempDirectory("catalogue").toFile();
        // The stand-in catalogue listens where the app's base URL setting points.
        server = new CatalogueServer(catalogue, Uri.parse(app.getString(R.string.catalogue_base_url)).getPort());
        server.start();
        // Registered on the application, so broadcasts sent from the service are caught too.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(DownloadService.NOTIFICATION));
        // setup takes MainActivity through resume, and settle lets its first load finish.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void tearDown() {
        // Stopping the server releases the port for the next test's server.
        server.stop();
    }

    @Test
    public void refreshFillsTheDownloadsTabWithTheCatalogueKeepingDownloadedBooks() throws Exception {
        book("Alpha.epub", 10);
        book("Beta_book.pdf", 10);
        Book kept = new Book();
        // & 0x7fffffff clears the sign bit, so a negative hash still gives a non-negative id.
        kept.setId("Alpha.epub".hashCode() & 0x7fffffff); // the catalogue's id for that file
        kept.setTitle("Alpha");
        // This URL differs from the server's, so the later check shows the downloaded row's own
        // data wins over the catalogue entry.
        kept.setEpubURL("http://127.0.0.1/kept.epub");
        kept.setDownloaded(true);
        // No id and not downloaded, so nothing ties this row to a catalogue file and the refresh
        // is expected to drop it.
        Book stale = new Book();
        stale.setTitle("Gone");
        stale.setEpubURL("http://127.0.0.1/gone.epub");
        // Both inserts run on BookDatabase.IO, and get() blocks until they are written.
        BookDatabase.IO.submit(() -> { dao.insertImported(kept); dao.insertImported(stale); }).get();
        // Both seeded rows must be listed before the refresh, so the refresh result below is a
        // change.
        settle(() -> downloads().getItemCount() == 2);

        // The expected last title shows the file name's underscore becoming a space and its
        // extension being dropped.
        refresh("Beta book");

        List<Book> shown = downloads().getCurrentList();
        // Two rows: the stale one gone, Alpha matched by id, and Beta new from the catalogue.
        assertEquals(2, shown.size());
        assertEquals("Alpha", shown.get(0).getTitle());
        assertEquals("http://127.0.0.1/kept.epub", shown.get(0).getEpubURL());
        assertEquals("Beta book", shown.get(1).getTitle());
        assertEquals("PDF", shown.get(1).getBookType());
        // 10 KB because book wrote 10 * 1024 bytes.
        assertEquals("10 KB", shown.get(1).getPdfFileSize());
        assertFalse(shown.get(1).isDownloaded());
    }

    @Test
    public void downloadFromTheDetailsDialogStoresTheFileAndTheBookThenOpensFromCollection() throws Exception {
        byte[] content = book("Alpha.epub", 5);
        refresh("Alpha");
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Item 1 of the pager is the Downloads tab.
        settle();
        click(fragment(DownloadFragment2.class), 0, "Download");
        // The activity only requests the service, and Robolectric records the intent without
        // running it.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("Alpha.epub", start.getStringExtra(DownloadService.FILENAME));
        settle();
        // Progress 1 marks the book as requested before any bytes have arrived.
        assertEquals(1, downloads().getCurrentList().get(0).getProgress());

        // Runs the service synchronously with the same intent the activity built.
        run(start);

        File file = new File(FileManager.BOOK_READER_DIRECTORY, "Alpha.epub");
        // The file on disk must match the bytes the server served.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        List<Integer> progress = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.getIntExtra(DownloadService.RESULT, 0) == DownloadService.PROGRESS) {
                // -1 is the default, so a progress broadcast missing the value shows up as a
                // failure below.
                progress.add(intent.getIntExtra(DownloadService.RESULT_DOWNLOADING, -1));
            }
        }
        // Progress must be reported more than once and start at 1 or more.
        assertTrue(progress.size() > 1 && progress.get(0) >= 1);
        // Reported progress must never go down.
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) >= progress.get(i - 1));
        // The last progress report is 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // The finished book then appears in the Collection tab.
        settle(() -> collection().getItemCount() == 1);
        Book stored = collection().getCurrentList().get(0);
        assertTrue(stored.isDownloaded());
        assertEquals(100, stored.getProgress());
        assertEquals(file.getPath(), stored.getFilePath());

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        settle();
        click(fragment(CollectionFragment2.class), 0, "Read");
        // Reading a downloaded EPUB starts ReaderActivity for a result, with the book as a VTBook
        // parcelable.
        Intent reader = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(file.getPath(), ((VTBook) reader.getParcelableExtra("INTENT_VTBOOK")).getFilepath());
    }

    @Test
    public void aFailedUrlLeavesTheBookNotDownloaded() throws Exception {
        book("Alpha.epub", 2);
        book("Beta.epub", 2);
        refresh("Beta");
        // Deleted after the refresh, so Beta is listed but the server no longer has its file when
        // the service asks for it.
        new File(catalogue, "Beta.epub").delete();
        List<Book> shown = downloads().getCurrentList();

        // One service runs both: the failure must not report the path of the download before it.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // downloadBook takes the book and its list position and asks for the service, whose intent
        // is taken next.
        main.downloadBook(shown.get(0), 0);
        service.onHandleIntent(shadowOf(main).getNextStartedService());
        main.downloadBook(shown.get(1), 1);
        service.onHandleIntent(shadowOf(main).getNextStartedService());
        settle();

        // The last broadcast comes from Beta's download, the second one run.
        Intent failed = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Activity.RESULT_CANCELED, failed.getIntExtra(DownloadService.RESULT, 0));
        // No file path is sent, even though Alpha's download in the same service had one.
        assertNull(failed.getStringExtra(DownloadService.FILE_PATH));
        Book beta = downloads().getCurrentList().get(1);
        assertEquals("Beta", beta.getTitle());
        assertFalse(beta.isDownloaded());
        // Progress is reset to 0 after the failure.
        assertEquals(0, beta.getProgress());
        // Only Alpha reached the collection.
        assertEquals(1, collection().getItemCount());
        // Once downloads end, the details dialog is told that none are running.
        assertEquals(0, open(fragment(DownloadFragment2.class), 1).requireArguments().getInt("count"));
    }

    /** Writes a book of this many KB of random bytes into the catalogue's folder. */
    private byte[] book(String name, int kb) throws Exception {
        // kb * 1024 bytes, so 5 gives 5120 bytes.
        byte[] content = new byte[kb * 1024];
        // Seeding with kb makes the bytes repeatable, so books of the same size get the same
        // content.
        new Random(kb).nextBytes(content);
        // Files.write replaces any file of the same name.
        Files.write(new File(catalogue, name).toPath(), content);
        return content;
    }

    /** Pulls to refresh the Downloads tab, through the listener its layout holds, until it ends on last. */
    private void refresh(String last) throws Exception {
        SwipeRefreshLayout swipe = fragment(DownloadFragment2.class).requireView().findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout has no getter for its refresh listener, so it is read from the
        // private field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first as a pull would, so the wait below can see it turned off
        // again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Done only when the spinner is off and the last row has the expected title, e.g. "Beta
        // book".
        settle(() -> !swipe.isRefreshing() && downloads().getItemCount() > 0
                && last.equals(downloads().getCurrentList().get(downloads().getItemCount() - 1).getTitle()));
    }

    private void run(Intent intent) throws Exception {
        // Each call builds its own service instance.
        Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
        settle();
    }

    private DialogFragment open(Fragment tab, int position) throws Exception {
        RecyclerView list = tab.requireView().findViewById(R.id.listBooks);
        // Clicking a row shows the details dialog; the holder is null if that row is not laid out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        // Null if no details dialog was added.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("book_details");
    }

    private void click(Fragment tab, int position, String action) throws Exception {
        DialogFragment dialog = open(tab, position);
        // The button's text names the action offered: "Read" or "Download".
        TextView button = dialog.requireView().findViewById(R.id.readButton);
        assertEquals(action, button.getText().toString());
        button.performClick();
        settle();
    }

    private BookAdapter downloads() {
        RecyclerView list = fragment(DownloadFragment2.class).requireView().findViewById(R.id.listBooks);
        // Both tabs' lists are expected to use BookAdapter, or the cast throws.
        return (BookAdapter) list.getAdapter();
    }

    private BookAdapter collection() {
        RecyclerView list = fragment(CollectionFragment2.class).requireView().findViewById(R.id.listBooks);
        return (BookAdapter) list.getAdapter();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type wins.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        // Fails the test if the activity has no fragment of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the database, the network callbacks, the list diffing and the main looper finish. */
    private static void settle() throws Exception {
        Settle.rounds(15, 20, 10);
    }

    private static void settle(Callable<Boolean> done) throws Exception {
        // Like settle, but waits until done returns true.
        Settle.until(done, 15, 20, 10);
    }
}
