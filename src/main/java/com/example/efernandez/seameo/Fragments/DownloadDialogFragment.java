/*
 * Shows a full-screen dialog with one book's details and a button that reads or downloads it.
 * onCreateView picks a phone or tablet layout from the orientation and the screen size in dp.
 * setupView then binds the views and reads the book, a download count and a list position from the
 * arguments. setupView must run before the arrow colour helpers, which use the listener it
 * assigns, and before setupBookDetails. Every button action goes through the host activity, cast
 * to ItemListener.
 */
package com.example.efernandez.seameo.Fragments;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.efernandez.seameo.Interface.ItemListener;
import com.example.efernandez.seameo.Models.Book;
import com.example.efernandez.seameo.R;

// using this for book details
public class DownloadDialogFragment extends DialogFragment{
    private ImageView arrowBack;
    private ImageView cover;
    private TextView title;
    private TextView author;
    private TextView size;
    private TextView type;
    private TextView description;
    private Button readButton;
    /**
     * downloading comes from the "count" argument, and a value of 4 or more blocks a new download.
     * position is passed back with the book in every listener call.
     */
    private int downloading, position;
    private View background,dialog;
    private ItemListener listener;
    private Book book;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //specifies the style and theme to use for the dialog
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int orientation = this.getResources().getConfiguration().orientation;

        // Pixels divided by density give dp: 1080 px wide at density 3.0 is 360 dp, which is at
        // most 480, so the phone layout is used. Landscape compares the height instead, so a
        // screen 600 dp tall gets the tablet layout.
        float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(dpHeight <= 480){ //phone landscape
                dialog = inflater.inflate(R.layout.download_dialog_fragment_mobile, container, false);
                setupView();
                setupArrowBackColorOnLandscape();
                // In landscape the background view is hidden and the back arrow takes the dialog
                // colour. In portrait the background shows and the arrow is white.
                background.setVisibility(View.GONE);
                Log.d("test", "density -- Mobile - Landscape");
            }
            else{ //tablet landscape
                dialog = inflater.inflate(R.layout.download_dialog_fragment_tablet, container, false);
                setupView();
                setupArrowBackColorOnLandscape();
                background.setVisibility(View.GONE);
                Log.d("test", "density -- Tablet - Landscape");
            }
        }
        else {
            if(dpWidth <= 480){ //phone portrait
                dialog = inflater.inflate(R.layout.download_dialog_fragment_mobile, container, false);
                setupView();
                setupArrowBackColorOnPortrait();
                background.setVisibility(View.VISIBLE);
                Log.d("test", "density -- Mobile - Portrait");
            }
            else { //tablet portrait
                dialog = inflater.inflate(R.layout.download_dialog_fragment_tablet, container, false);
                setupView();
                setupArrowBackColorOnPortrait();
                background.setVisibility(View.VISIBLE);
                Log.d("test", "density -- Tablet - Portrait");
            }
        }
        Log.d("test", "DownloadDialogFragment --- onCreate");
        setupBookDetails();
        return dialog;
    }

    private void setupArrowBackColorOnLandscape() {
        arrowBack.setColorFilter(ContextCompat.getColor(listener.getMainActivityContext(), R.color.bottom_dialog_fragment), PorterDuff.Mode.SRC_IN);
    }

    private void setupArrowBackColorOnPortrait() {
        arrowBack.setColorFilter(ContextCompat.getColor(listener.getMainActivityContext(), R.color.white), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Must run after the layout is inflated. The arguments must hold "book_details". A missing
     * "count" or "position" reads as 0.
     */
    private void setupView() {
        arrowBack = dialog.findViewById(R.id.arrowBack);
        background = dialog.findViewById(R.id.background);
        cover = dialog.findViewById(R.id.bookCover);
        title = dialog.findViewById(R.id.bookTitle);
        author = dialog.findViewById(R.id.bookAuthor);
        size = dialog.findViewById(R.id.file_size);
        type = dialog.findViewById(R.id.file_type);
        description = dialog.findViewById(R.id.bookDescription);
        readButton = dialog.findViewById(R.id.readButton);

        listener = (ItemListener) getActivity();
        book = getArguments().getParcelable("book_details");
        downloading = getArguments().getInt("count");
        position = getArguments().getInt("position");
    }

    private void setupBookDetails() {
        // Only a book at progress 0 or 100 gets its fields and button filled in. At 1 to 99 the
        // views keep the layout's content and the read button gets no listener. The back arrow
        // below is wired in every case.
        if(book.getProgress() == 0 || book.getProgress() == 100){
            // A null or empty field falls back to placeholder text; for the description and the
            // size it falls back to an empty string.
            title.setText((book.getTitle() != null && !book.getTitle().isEmpty()) ? book.getTitle() : "Unknown Title");
            author.setText((book.getAuthor() != null && !book.getAuthor().isEmpty()) ? book.getAuthor() : "Unknown Author");
            type.setText((book.getBookType() != null && !book.getBookType().isEmpty()) ? book.getBookType() : "Unknown Type");
            description.setText((book.getDescription() != null && !book.getDescription().isEmpty()) ? book.getDescription() : "");
            description.setMovementMethod(new ScrollingMovementMethod());

            this.size.setText((book.getEpubFileSize() != null && !book.getEpubFileSize().isEmpty()) ? book.getEpubFileSize() : "");

            // Glide shows empty_bg while loading and on error. When there is no cover, the same
            // drawable is set directly.
            if(book.getCover() != null && !book.getCover().isEmpty()){
                Glide.with(this)
                        .applyDefaultRequestOptions(new RequestOptions()
                                .error(R.drawable.empty_bg)
                                .placeholder(R.drawable.empty_bg)
                                .fitCenter())
                        .load(book.getCover())
                        .into(cover);
            } else {
                cover.setImageResource(R.drawable.empty_bg);
            }

            if (book.isDownloaded()) {
                readButton.setText("Read");
            } else {
                readButton.setText("Download");
            }

                readButton.setOnClickListener(view -> {
                    // The branch is chosen by the button's own label, which was set above from
                    // isDownloaded.
                    if (readButton.getText().toString().equals("Read")) {
                        dismiss();
                        listener.openBook(book, position);


                    } else {

                        // With a count of 4 or more, the dialog closes and a snackbar is shown
                        // instead of starting the download.
                        if (downloading >= 4) {
                            dismiss();
                            listener.showSnackbar();
                        } else if (listener != null) {

                            listener.downloadBook(book, position);
                            // The book opens at once only if isDownloaded is true after
                            // downloadBook returns. The dialog closes either way.
                            if (book.isDownloaded()) {
                                listener.openBook(book, position);
                            }
                            dismiss();
                        }
                    }

                });

        }
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setupArrowBackColorOnLandscape();
            background.setVisibility(View.GONE);
            Log.d("test", "orientation -- LANDSCAPE");
        } else {
            setupArrowBackColorOnPortrait();
            background.setVisibility(View.VISIBLE);
            Log.d("test", "orientation -- PORTRAIT");
        }
    }
}
