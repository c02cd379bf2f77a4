package com.example.efernandez.seameo.Adapters;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.efernandez.seameo.Fragments.DownloadDialogFragment;
import com.example.efernandez.seameo.Interface.ItemListener;
import com.example.efernandez.seameo.Models.Book;
import com.example.efernandez.seameo.R;

/**
 * The books of a tab, as a list or as a grid (the item layout decides). A tap opens the details
 * dialog; in delete mode it ticks or unticks the book instead.
 */
public class BookAdapter extends ListAdapter<Book, BookAdapter.BookHolder> {
    private final ItemListener listener;
    private final int itemLayout;
    private int countDownloading;
    private boolean deleteMode;

    public BookAdapter(ItemListener listener, @LayoutRes int itemLayout) {
        super(DIFF);
        this.listener = listener;
        this.itemLayout = itemLayout;
    }

    /**
     * Stores how many books are downloading; the details dialog gets it as "count".
     */
    public void getCountDownloading(int countDownloading) {
        this.countDownloading = countDownloading;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookHolder holder, int position) {
        Book book = getItem(position);
        holder.title.setText(TextUtils.isEmpty(book.getTitle()) ? "Unknown Title" : book.getTitle());
        holder.author.setText(book.getAuthor());
        if (TextUtils.isEmpty(book.getCover())) {
            holder.cover.setImageResource(R.drawable.empty_bg);
        } else {
            Glide.with(holder.cover)
                    .applyDefaultRequestOptions(new RequestOptions().error(R.drawable.empty_bg).placeholder(R.drawable.empty_bg).fitCenter())
                    .load(book.getCover())
                    .into(holder.cover);
        }
        boolean downloading = book.getProgress() >= 1 && book.getProgress() <= 99;
        holder.progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.progress.setProgress(book.getProgress());
        holder.check.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(book.isSelected());
        holder.itemView.setOnClickListener(view -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) return;
            if (deleteMode) {
                listener.checkBook(at, !getItem(at).isSelected());
            } else {
                Bundle args = new Bundle();
                args.putParcelable("book_details", getItem(at));
                args.putInt("count", countDownloading);
                args.putInt("position", at);
                DownloadDialogFragment dialog = listener.downloadDialogFragment();
                dialog.setArguments(args);
                listener.openDialogFragment();
            }
        });
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView author;
        final ProgressBar progress;
        final CheckBox check;

        BookHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.itemCover);
            title = view.findViewById(R.id.itemTitle);
            author = view.findViewById(R.id.itemAuthor);
            progress = view.findViewById(R.id.itemProgress);
            check = view.findViewById(R.id.itemCheck);
        }
    }

    private static final DiffUtil.ItemCallback<Book> DIFF = new DiffUtil.ItemCallback<Book>() {
        @Override
        public boolean areItemsTheSame(@NonNull Book a, @NonNull Book b) {
            return a.getRowId() != null && a.getRowId().equals(b.getRowId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Book a, @NonNull Book b) {
            return TextUtils.equals(a.getTitle(), b.getTitle()) && TextUtils.equals(a.getAuthor(), b.getAuthor())
                    && TextUtils.equals(a.getCover(), b.getCover()) && a.getProgress() == b.getProgress()
                    && a.isDownloaded() == b.isDownloaded() && a.isSelected() == b.isSelected();
        }
    };
}
