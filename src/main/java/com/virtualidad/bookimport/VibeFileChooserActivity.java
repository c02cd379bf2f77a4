package com.virtualidad.bookimport;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.efernandez.seameo.R;
import com.symevia.opensource.filechooser.io.IFile;
import com.symevia.opensource.filechooser.io.LocalFile;
import com.symevia.opensource.filechooser.service.FileProviderService;
import com.symevia.opensource.filechooser.service.LocalFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick books (EPUB and PDF) from the device and copies them into {@link #directory}.
 * Finishes with result code 0x03 and "file_chooser_msg" holding the copied file names separated
 * by commas, plus {@link #OPENBOOK}; with nothing copied it finishes with RESULT_CANCELED.
 * Started with a {@link #FILEPATH} extra it imports that file directly, without listing.
 */
public class VibeFileChooserActivity extends AppCompatActivity {

    /** The folder the chosen books are copied into; the caller sets it before starting. */
    public static String directory;

    /** Extra: the path of a file to import directly. */
    public static final String FILEPATH = "com.virtualidad.bookimport.FILEPATH";

    /** Result extra: true when the first imported book is to be opened. */
    public static final String OPENBOOK = "com.virtualidad.bookimport.OPENBOOK";

    private static final String TAG = "VibeFileChooser";
    private static final int RESULT_IMPORTED = 0x03;
    private static final String MESSAGE = "file_chooser_msg";
    /**
     * The whole name must end in .epub or .pdf in any case, with at least one character before the
     * dot: "A.PDF" matches, ".pdf" does not.
     */
    private static final String BOOK_NAME_PATTERN = "(?i).+\\.(epub|pdf)";

    private LocalFileProvider provider;
    private IFile root;
    private IFile current;
    // In the order the user picked them: the first one is the book that may be opened.
    private final ArrayList<IFile> selected = new ArrayList<>();

    private ArrayAdapter<IFile> adapter;
    private ListView list;
    private TextView path;
    private TextView more;
    private CheckBox openBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String filePath = getIntent().getStringExtra(FILEPATH);
        if (filePath != null) {
            // A direct import sets no layout and never opens the book. importBooks finishes the
            // activity, and the return skips the listing setup.
            importBooks(Collections.<IFile>singletonList(new LocalFile(filePath)), false);
            return;
        }

        setContentView(R.layout.vibe_file_chooser_activity);
        path = findViewById(R.id.chooser_path);
        more = findViewById(R.id.chooser_more);
        list = findViewById(R.id.chooser_list);
        openBook = findViewById(R.id.chooser_open_book);

        provider = new LocalFileProvider();
        // onCreate runs before the settings below, as FileProviderService expects.
        provider.onCreate();
        provider.setFilterMode(FileProviderService.FilterMode.FilesOnly);
        provider.setRegexFilenameFilter(BOOK_NAME_PATTERN);
        root = provider.defaultPath();

        adapter = new ArrayAdapter<IFile>(this, android.R.layout.simple_list_item_multiple_choice) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                IFile file = getItem(position);
                // Folders are shown with a trailing "/".
                view.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
                return view;
            }
        };
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IFile file = adapter.getItem(position);
                if (file.isDirectory()) {
                    show(file);
                    return;
                }
                // A second click on a picked book unpicks it. remove and contains match by
                // IFile.equals.
                if (!selected.remove(file)) {
                    selected.add(file);
                }
                // The check mark is set from selected, so the list always mirrors it.
                list.setItemChecked(position, selected.contains(file));
            }
        });

        findViewById(R.id.chooser_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Importing with nothing picked finishes with RESULT_CANCELED.
                importBooks(selected, openBook.isChecked());
            }
        });

        show(root);
    }

    /** Lists a folder, keeping the check marks of the books already picked. */
    private void show(IFile folder) {
        // A one-element array through which listFiles reports that entries were left out.
        boolean[] hasMoreFiles = new boolean[1];
        IFile[] files = null;
        try {
            files = provider.listFiles(folder, hasMoreFiles);
        } catch (Exception e) {
            Log.e(TAG, "Could not list " + folder.getAbsolutePath(), e);
        }
        // A failed listing shows the folder as empty instead of stopping the chooser.
        if (files == null) {
            files = new IFile[0];
        }

        current = folder;
        path.setText(folder.getAbsolutePath());
        more.setVisibility(hasMoreFiles[0] ? View.VISIBLE : View.GONE);

        adapter.clear();
        adapter.addAll(files);
        // Clears the previous folder's marks, which would otherwise stay on the same positions,
        // before re-checking picked books.
        list.clearChoices();
        for (int i = 0; i < files.length; i++) {
            list.setItemChecked(i, selected.contains(files[i]));
        }
    }

    /** Back goes up one folder until the start folder, then leaves the chooser. */
    @Override
    public void onBackPressed() {
        // Stops at the start folder even if it has a parent.
        if (current != null && !current.equals(root) && current.parentFile() != null) {
            show(current.parentFile());
        } else {
            super.onBackPressed();
        }
    }

    /** Copies the books into {@link #directory}, skipping any that fail, and finishes. */
    private void importBooks(List<IFile> books, boolean open) {
        StringBuilder names = new StringBuilder();
        for (IFile book : books) {
            // Keeps the source's name, so a different file of that name already in directory is
            // overwritten.
            File target = new File(directory, book.getName());
            try {
                copy(new File(book.getAbsolutePath()), target);
                // Names are joined with commas, e.g. "a.epub,b.pdf".
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(book.getName());
            } catch (IOException e) {
                // A failed copy is left out of the names, and the remaining books are still
                // copied.
                Log.e(TAG, "Could not copy " + book.getAbsolutePath(), e);
            }
        }

        if (names.length() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(MESSAGE, names.toString());
            data.putExtra(OPENBOOK, open);
            setResult(RESULT_IMPORTED, data);
        }
        finish();
    }

    private static void copy(File source, File target) throws IOException {
        // A book already in the target folder stays as it is: copying a file onto itself empties it.
        if (source.getCanonicalFile().equals(target.getCanonicalFile())) {
            // A missing file still counts as a failure here, so it is not reported as imported.
            if (!source.isFile()) {
                throw new IOException("Not a file: " + source);
            }
            return;
        }
        try (InputStream in = new FileInputStream(source)) {
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                target.delete();
                throw e;
            }
        }
    }
}
