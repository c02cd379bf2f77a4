/*
 * Imports book files picked in a file chooser activity into the collection, and shows the
 * collection list. Three paths start the chooser with request code 0x03: a FILEPATH extra on the
 * host activity's intent, the import button and the floating button. Each path first sets the
 * chooser's static directory. onActivityResult turns every name the chooser returns into a Book
 * with a title, size, MD5 and type, hands it to the view model, and may open the first one.
 * observeData keeps both adapters and the empty-state views in step with the view model's
 * collection list.
 */
package com.example.efernandez.seameo.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.example.efernandez.seameo.FileManager;
import com.example.efernandez.seameo.Interface.ItemListener;
import com.example.efernandez.seameo.Models.Book;
import com.example.efernandez.seameo.R;
import com.virtualidad.bookimport.VibeFileChooserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CollectionFragment2 extends BaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the chooser right away only when the hosting activity was launched with a
        // non-empty FILEPATH extra, which is then removed so a recreated view does not import it again.
        String filePath =  getActivity().getIntent().getStringExtra("FILEPATH");
        if (filePath != null && !filePath.isEmpty()) {
            getActivity().getIntent().removeExtra("FILEPATH");
            VibeFileChooserActivity.directory = FileManager.BOOK_READER_DIRECTORY;
            Intent fileChooserIntent = new Intent(getActivity(), VibeFileChooserActivity.class);
            fileChooserIntent.putExtra(VibeFileChooserActivity.FILEPATH,filePath);
            startActivityForResult(fileChooserIntent, 0x03);
        }
    }

    @Override
    void observeData() {

        updateMode();
        // Each emitted list is sorted in place by lowercased title, so "apple" and "Banana" come
        // out as apple, Banana whatever their case. The list adapter and the grid adapter both get
        // that same list.
        bookViewModel.getCollectionBooksLiveData().observe(this, new Observer<List<Book>>() {
            @Override
            public void onChanged(@Nullable List<Book> collection) {
                if (collection != null && !collection.isEmpty()) {
                    Collections.sort(collection, new Comparator<Book>() {
                        @Override
                        public int compare(Book o1, Book o2) {
                            return o1.getTitle().toLowerCase().compareTo(o2.getTitle().toLowerCase());
                        }
                    });

                    listAdapter.submitList(collection);
                    gridAdapter.submitList(collection);

                    empty_collection.setVisibility(View.GONE);
                    importNow.setVisibility(View.GONE);

                    FAB.setVisibility(View.VISIBLE);
                } else {
                    // A null or empty list clears both adapters and shows the empty message and
                    // the import button, while the floating button is hidden.
                    listAdapter.submitList(null);
                    gridAdapter.submitList(null);

                    empty_collection.setVisibility(View.VISIBLE);
                    importNow.setVisibility(View.VISIBLE);

                    FAB.setVisibility(View.GONE);
                }
                // The pull-to-refresh spinner is stopped in both branches, whether or not the list
                // had books.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    void setupImportNow() {
        importNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("CollectionFragment2", "IMPORT NOW WAS CLICKED");
                // The chooser's directory is a static field, so it is assigned again before every
                // launch, the same as in the other two entry points.
                VibeFileChooserActivity.directory = FileManager.BOOK_READER_DIRECTORY;
                Intent fileChooserIntent = new Intent(getActivity(), VibeFileChooserActivity.class);
                startActivityForResult(fileChooserIntent, 0x03);
                // This runs after startActivityForResult, so the chooser slides in from the bottom
                // and this screen has no exit animation.
                getActivity().overridePendingTransition(R.anim.from_bottom, 0);
            }
        });
    }

    @Override
    void showFAB() {
        FAB.setVisibility(View.VISIBLE);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VibeFileChooserActivity.directory = FileManager.BOOK_READER_DIRECTORY;
                Intent fileChooserIntent = new Intent(getActivity(), VibeFileChooserActivity.class);
                startActivityForResult(fileChooserIntent, 0x03);
                getActivity().overridePendingTransition(R.anim.from_bottom, 0);
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int returnCode, final Intent data) {
        super.onActivityResult(requestCode, returnCode, data);
        // This checks the chooser's result code 0x03, not the request code. The message extra
        // holds one or more file names separated by new lines or commas, so "a.epub\nb.pdf"
        // becomes ["a.epub", "b.pdf"].
        if (returnCode == 0x03 && data != null) {
            String msg = data.getStringExtra("file_chooser_msg");
            msg = msg.replace("\n", ",");
            String[] parts = msg.split(",");
            Book bookImported = null;
            // Each name is imported on its own. An exception in one part is caught below, and the
            // loop goes on with the next part.
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                String filePath = FileManager.BOOK_READER_DIRECTORY + "/" + part.trim();

                Book book = new Book();

                Date currentDate = new Date();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    // Only a dot after the last slash starts the extension: the reader folder
                    // is hidden, so a name without one has no extension and keeps its whole title.
                    int dot = filePath.lastIndexOf('.');
                    // For ".../My_Book.epub" the dot is the one before "epub", which gives
                    // extension "epub", title "My Book" and name "My_Book.epub". For ".../notes"
                    // the dot becomes the length, so the extension is "" and the title is "notes".
                    if (dot < filePath.lastIndexOf('/')) dot = filePath.length();

                    // Extract the file extension from the filePath
                    String fileExtension = dot < filePath.length() ? filePath.substring(dot + 1) : "";

                    // Extract the fileTitle from the filePath
                    String fileTitle = filePath.substring(filePath.lastIndexOf("/") + 1, dot).replaceAll("_", " ");

                    // Extract the fileNameWithExtension from the filePath
                    String fileNameWithExtension = filePath.substring(filePath.lastIndexOf("/") + 1);

                    Log.d("---------", "Book imported path: " + filePath);
                    Log.d("---------", "Book imported extension: " + fileExtension);
                    Log.d("---------", "Book imported File Name: " + fileTitle);
                    Log.d("---------", "Book imported Title: " + fileTitle);

                    File newBook = new File(filePath);
                    // File.length() returns 0 for a file that does not exist, so such a part still
                    // becomes a book, sized "0 KB".
                    long size = newBook.length();
                    String epubFileSize = "";

                    // The sizes use integer division. 3,500,000 bytes is 3417 KB, which is above
                    // 1024, so it shows "3 MB". 500,000 bytes shows "488 KB". Exactly 1,048,576
                    // bytes is 1024 KB, which is not above 1024, so it shows "1024 KB".
                    if ((size / 1024) > 1024) {
                        epubFileSize = size / 1024 / 1024 + " MB";
                    } else {
                        epubFileSize = size / 1024 + " KB";
                    }
                    String formattedDate = dateFormat.format(currentDate);

                    Log.d("---------", "Book imported Date: " + formattedDate);

                    book.setFilePath(filePath);
                    // The MD5 is null when the file cannot be opened.
                    book.setMD5(calculateMD5(newBook));
                    // The id is the title's hashCode, so two files whose titles match after
                    // underscores become spaces get the same id, such as My_Book.epub and My
                    // Book.pdf.
                    book.setId(fileTitle.hashCode());
                    book.setTitle(fileTitle);
                    book.setAuthor("");
                    book.setCover("");
                    book.setDescription("");
                    book.setDeviceType("Android");
                    book.setDateCreated(formattedDate);
                    book.setDownloaded(true);
                    book.setEpubFileSize(epubFileSize);
                    book.setCover("");
                    // Progress 100 marks the book as finished. The details dialog fills in its
                    // views only at progress 0 or 100.
                    book.setProgress(100);

                    if (fileExtension.equalsIgnoreCase("epub")) {
                        book.setBookType("EPUB");
                    } else if (fileExtension.equalsIgnoreCase("pdf")) {
                        book.setBookType("PDF");
                    } else {
                        // Any other extension, including none, leaves the book type null.
                        book.setBookType(null);
                    }


                    Log.d("---------", "Book imported md5: " + calculateMD5(newBook));
                    Log.d("---------", "Book imported size: " + epubFileSize);
                    Log.d("---------", "Book imported path: " + filePath);

                    // Each book goes to the view model as soon as it is built, before the next
                    // part is read.
                    bookViewModel.getImportedBooks(book);

                    // Only the first part's book can be opened. If that part threw, bookImported
                    // stays null and nothing opens, even when later parts succeed.
                    if (i == 0) {
                        bookImported = book;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            boolean openBook = data.getBooleanExtra(VibeFileChooserActivity.OPENBOOK, false);
            // Opening also needs the chooser's OPENBOOK flag to be true, and the host activity
            // must implement ItemListener for the cast.
            if (bookImported != null && openBook) {
                ((ItemListener) getActivity()).openBook(bookImported, 0);
            }
        }
    }

    /**
     * Streams the file through an MD5 digest in 8192-byte blocks and returns it as hex text. It
     * returns null when MD5 is unavailable or the file cannot be opened. A read failure is wrapped
     * in a RuntimeException after the stream is closed.
     */
    public static String calculateMD5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // read returns -1 at end of file, which ends the loop.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the value non-negative even when the first digest byte has its top
            // bit set, so the hex text never starts with a minus sign.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            //ensure that there's always a leading 0, if necessary, so that it's always a 32 length string
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            // The stream is closed on both the success path and the exception path.
            try {
                is.close();
            } catch (IOException e) {
                Log.e("calculateMD5", "Exception on closing MD5 input stream", e);
            }
        }
    }
}
