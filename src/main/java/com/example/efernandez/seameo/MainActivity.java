/*
 * Hosts the two tabs in a ViewPager and serves as ItemListener for their adapters. It turns item
 * events into BookDao writes queued on BookDatabase.IO, so the screen changes only when the Room
 * LiveData that the tabs and this activity observe emits. DownloadService does the downloads, and
 * a receiver turns its broadcasts into progress and file-path writes. Opening and deleting go
 * through VTReader: openBook hands it a VTBook and onActivityResult copies back the details it
 * reports. Deletion takes two steps: deleteSelectedBooks asks the reader first, and files and rows
 * are removed only when the reader answers with its delete code.
 */
package com.example.efernandez.seameo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvevel.vtreader.VTReader;
import com.elvevel.vtreader.activity.BlankActivity;
import com.elvevel.vtreader.core.model.BookBuilder;
import com.elvevel.vtreader.core.model.Type;
import com.elvevel.vtreader.core.model.VTBook;
import com.example.efernandez.seameo.Database.BookDatabase;
import com.example.efernandez.seameo.Fragments.BaseFragment;
import com.example.efernandez.seameo.Fragments.BottomDialogFragment;
import com.example.efernandez.seameo.Fragments.CollectionFragment2;
import com.example.efernandez.seameo.Fragments.DownloadDialogFragment;
import com.example.efernandez.seameo.Fragments.DownloadFragment2;
import com.example.efernandez.seameo.Interface.BookDao;
import com.example.efernandez.seameo.Interface.ItemListener;
import com.example.efernandez.seameo.Models.Book;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * The library: the Collection and Downloads tabs, the book details dialog and the bottom sheet;
 * opens books in the reader and deletes them through it.
 */
public class MainActivity extends AppCompatActivity implements ItemListener {
    /**
     * Request code that onRequestPermissionsResult matches before creating the folders.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * Bundle key for openedBook, so onActivityResult can still find the book if the activity was
     * recreated while the reader was open.
     */
    private static final String OPENED_BOOK = "opened_book";

    private BookDao bookDao;
    private VTReader vtReader;
    private ViewPager viewPager;
    private DownloadDialogFragment downloadDialogFragment;
    private BottomDialogFragment bottomDialogFragment;
    /**
     * The book last passed to openBook; onActivityResult writes the reader's details into its row
     * by id.
     */
    private Book openedBook;
    /**
     * anySelected mirrors whether any row is marked for deletion, and only decides whether the
     * delete menu item is visible.
     */
    private boolean deleteMode;
    private boolean anySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seameo_main);
        bookDao = BookDatabase.getInstance(this).bookDao();
        if (savedInstanceState != null) {
            openedBook = savedInstanceState.getParcelable(OPENED_BOOK);
        }

        // The reader keeps its data (covers, drawings) under the app folder.
        VTReader.clear();
        vtReader = VTReader.getInstance(getApplicationContext(), FileManager.READER_DIRECTORY);
        // The folders are created now only if storage permission is already granted; otherwise
        // onRequestPermissionsResult creates them once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            createDirectories();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }

        viewPager = findViewById(R.id.viewPager);
        // FragmentPagerAdapter calls getItem only when the manager has no fragment for a position,
        // so the tabs are found later through getFragments rather than kept in fields.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is Collection and any other is Downloads; getCount limits positions
                // to 0 and 1.
                return position == 0 ? new CollectionFragment2() : new DownloadFragment2();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_collection : R.string.tab_downloads);
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        // A null count counts as zero; for example a count of 2 shows the delete item and 0 hides
        // it. Observing with this activity stops updates when it is destroyed.
        bookDao.getAllTrueRows().observe(this, count -> updateSelected(count != null && count > 0));
        // Registered in onCreate and unregistered in onDestroy, so broadcasts arrive for the
        // activity's whole life, even while it is stopped.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadService.NOTIFICATION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Stores DownloadService's broadcasts: progress while it downloads; on success the file's path
     * (the service sends its folder and the name), the downloaded state and 100, so the book shows
     * in Collection; on failure the book is reset to not downloading.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing row id gives -1, and a missing result gives RESULT_CANCELED, so such a
            // broadcast takes the failure branch and resets progress to 0.
            final int rowId = intent.getIntExtra(DownloadService.BOOK_ROW_ID, -1);
            final int result = intent.getIntExtra(DownloadService.RESULT, RESULT_CANCELED);
            final int progress = intent.getIntExtra(DownloadService.RESULT_DOWNLOADING, 0);
            final String folder = intent.getStringExtra(DownloadService.FILE_PATH);
            final String name = intent.getStringExtra(DownloadService.FILENAME);
            // Extras are read on the main thread; the DAO writes then run one at a time on IO, in
            // the order the broadcasts arrived.
            BookDatabase.IO.execute(() -> {
                if (result == DownloadService.PROGRESS) {
                    bookDao.updateBook(rowId, progress);
                } else if (result == RESULT_OK) {
                    // For example folder "books" and name "a.epub" give "books/a.epub"; the path
                    // and downloaded flag are written before progress reaches 100.
                    bookDao.insertFilePath(folder + "/" + name, rowId);
                    bookDao.updateBookToDownloaded(true, rowId);
                    bookDao.updateBook(rowId, 100);
                } else {
                    bookDao.updateBook(rowId, 0);
                }
            });
        }
    };

    /**
     * Called from onCreate or onRequestPermissionsResult, and only once write permission is
     * granted.
     */
    private void createDirectories() {
        FileManager.createDirectories();
        vtReader.createDirectories();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted; a denial leaves the folders
        // uncreated.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createDirectories();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null openedBook is saved and restored as null.
        outState.putParcelable(OPENED_BOOK, openedBook);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seameo_main_menu, menu);
        // Runs again after each invalidateOptionsMenu, which is how updateSelected's flag reaches
        // the menu.
        menu.findItem(R.id.actionDelete).setVisible(anySelected);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionOptions) {
            openBottomSheetDialogFragment();
            return true;
        } else if (item.getItemId() == R.id.actionDelete) {
            deleteSelectedBooks();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Details are written only for a known opened book with an id; the id is captured before
        // queuing, and each field is written only if non-empty, so a blank value from the reader
        // keeps the stored one.
        if (resultCode == VTReader.GET_BOOK_DETAILS && data != null && openedBook != null && openedBook.getId() != null) {
            final int id = openedBook.getId();
            final String title = data.getStringExtra(VTReader.TITLE);
            final String author = data.getStringExtra(VTReader.AUTHOR);
            final String cover = data.getStringExtra(VTReader.COVER_URL);
            final String description = data.getStringExtra(VTReader.DESCRIPTION);
            BookDatabase.IO.execute(() -> {
                if (!TextUtils.isEmpty(title)) bookDao.updateTitle(title, id);
                if (!TextUtils.isEmpty(author)) bookDao.updateAuthor(author, id);
                if (!TextUtils.isEmpty(cover)) bookDao.updateCover(cover, id);
                if (!TextUtils.isEmpty(description)) bookDao.updateDescription(description, id);
            });
        } else if (resultCode == BlankActivity.DELETE_BOOK_CODE) {
            // The reader has dropped its data of the selected books; now their files and rows go.
            BookDatabase.IO.execute(() -> {
                // The marked rows are queried again on IO; a failed file delete is ignored, and
                // rows are removed after the files so their paths are still readable.
                for (Book book : bookDao.getBooksForDeletion()) {
                    if (book.getFilePath() != null) {
                        new File(book.getFilePath()).delete();
                    }
                }
                bookDao.deleteSelected();
            });
            // This queues selectAllItems(false) on the same single IO thread after the deletion
            // task, so the deletion query still sees the marks before they are cleared.
            setDeleteMode(false);
        }
    }

    /**
     * Hands the selected books' paths to the reader, which deletes its data of them and answers
     * with result 1145.
     */
    private void deleteSelectedBooks() {
        // The query runs on IO, off the main thread, and the reader is then called back on the UI
        // thread with this activity.
        BookDatabase.IO.execute(() -> {
            final ArrayList<String> epubPaths = new ArrayList<>();
            final ArrayList<String> pdfPaths = new ArrayList<>();
            for (Book book : bookDao.getBooksForDeletion()) {
                if (book.getFilePath() == null) continue;
                // Books of UNKNOWN type go into the EPUB list together with EPUB books.
                if (typeOf(book) == Type.PDF) {
                    pdfPaths.add(book.getFilePath());
                } else {
                    epubPaths.add(book.getFilePath());
                }
            }
            runOnUiThread(() -> vtReader.deleteBook(epubPaths, pdfPaths, Type.EPUB, this));
        });
    }

    /**
     * Case-insensitive, so "pdf" gives PDF; a null type matches neither and gives UNKNOWN.
     */
    private static Type typeOf(Book book) {
        if ("PDF".equalsIgnoreCase(book.getBookType())) return Type.PDF;
        if ("EPUB".equalsIgnoreCase(book.getBookType())) return Type.EPUB;
        return Type.UNKNOWN;
    }

    /**
     * Returns null if the Collection tab has not been created or its view is gone, so every caller
     * checks for null.
     */
    private CollectionFragment2 collectionFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectionFragment2 && fragment.getView() != null) {
                return (CollectionFragment2) fragment;
            }
        }
        return null;
    }

    private DownloadFragment2 downloadFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadFragment2 && fragment.getView() != null) {
                return (DownloadFragment2) fragment;
            }
        }
        return null;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public void openDialogFragment() {
        // Shows only a dialog already built by downloadDialogFragment() and not yet added, so the
        // same instance is never shown twice.
        if (downloadDialogFragment != null && !downloadDialogFragment.isAdded()) {
            downloadDialogFragment.show(getSupportFragmentManager(), "book_details");
        }
    }

    @Override
    public void openBottomSheetDialogFragment() {
        // Each call shows a new sheet, because bottomSheetDialogFragment builds a fresh instance.
        bottomSheetDialogFragment().show(getSupportFragmentManager(), "bottom_sheet");
    }

    @Override
    public void openBook(Book book, int position) {
        openedBook = book;
        // A missing path becomes "". With no file name, the text after the last '/' is used:
        // "books/a.epub" gives "a.epub", and a path without '/' gives the whole path, since -1 + 1
        // is 0.
        String path = book.getFilePath() != null ? book.getFilePath() : "";
        String name = book.getFileName() != null ? book.getFileName() : path.substring(path.lastIndexOf('/') + 1);
        // The title falls back to the file name.
        VTBook vtBook = new BookBuilder()
                .title(book.getTitle() != null ? book.getTitle() : name)
                .filename(name)
                .filepath(path)
                .bookType(typeOf(book))
                .build();
        // The reader gets an id only if the book has one; onActivityResult likewise needs one to
        // write back.
        if (book.getId() != null) {
            vtBook.setId(book.getId());
        }
        vtReader.setBook(vtBook).open(this, true);
    }

    @Override
    public void showSnackbar() {
        // Anchored to the pager, so it shows on whichever tab is current.
        Snackbar.make(viewPager, R.string.max_downloads, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void updateSelected(boolean isVisible) {
        anySelected = isVisible;
        // Rebuilds the menu through onCreateOptionsMenu so the delete item follows the new flag.
        invalidateOptionsMenu();
    }

    @Override
    public void setDeleteMode(boolean isDelete) {
        deleteMode = isDelete;
        // Entering delete mode jumps to Collection at position 0; leaving it clears every mark in
        // the table, which through getAllTrueRows hides the delete item.
        if (isDelete) {
            viewPager.setCurrentItem(0);
        } else {
            BookDatabase.IO.execute(() -> bookDao.selectAllItems(false));
        }
        // A Collection tab without a view is not told.
        BaseFragment collection = collectionFragment();
        if (collection != null) {
            collection.setDeleteMode(isDelete);
        }
    }

    /**
     * Marks the Downloads tab's book at this position as queued (progress 1, so it counts as
     * downloading) or not.
     */
    @Override
    public void setToDownload(int position, boolean isToDownload) {
        DownloadFragment2 downloads = downloadFragment();
        if (downloads == null) return;
        // The position is in the Downloads tab's list; the row id is read on the main thread
        // before the write is queued.
        final int rowId = downloads.getBook(position).getRowId();
        BookDatabase.IO.execute(() -> bookDao.updateBook(rowId, isToDownload ? 1 : 0));
    }

    /**
     * Queues the book's file (EPUB, else PDF) with DownloadService, under the URL's file name.
     */
    @Override
    public void downloadBook(Book book, int position) {
        final int rowId = book.getRowId();
        // Progress is set to 1 before the service starts. The EPUB URL is preferred, and its last
        // path segment is the file name, so for example ".../files/a.epub" gives "a.epub".
        BookDatabase.IO.execute(() -> bookDao.updateBook(rowId, 1));
        String url = book.getEpubURL() != null ? book.getEpubURL() : book.getPdfURL();
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra(DownloadService.URL, url);
        intent.putExtra(DownloadService.FILENAME, Uri.parse(url).getLastPathSegment());
        intent.putExtra(DownloadService.POSITION, position);
        intent.putExtra(DownloadService.BOOK_ROW_ID, rowId);
        startService(intent);
    }

    @Override
    public void checkBook(int position, boolean isChecked) {
        CollectionFragment2 collection = collectionFragment();
        if (collection == null) return;
        // Marks or unmarks the row for deletion; the getAllTrueRows observer then updates the
        // menu.
        final int rowId = collection.getBook(position).getRowId();
        BookDatabase.IO.execute(() -> bookDao.selectToBeDeleted(isChecked, rowId));
    }

    @Override
    public Context getMainActivityContext() {
        return this;
    }

    @Override
    public BottomDialogFragment bottomSheetDialogFragment() {
        // Each call replaces the field with a new instance.
        bottomDialogFragment = new BottomDialogFragment();
        return bottomDialogFragment;
    }

    @Override
    public DownloadDialogFragment downloadDialogFragment() {
        // Replaces the field, so openDialogFragment shows the instance built last.
        downloadDialogFragment = new DownloadDialogFragment();
        return downloadDialogFragment;
    }
}
