/*
 * Callback contract through which callers reach a host. The host opens books and dialogs, toggles
 * delete mode, and changes the check or download state at a given position. It also supplies a
 * Context and the two dialog fragments.
 */
package com.example.efernandez.seameo.Interface;

import android.content.Context;

import com.example.efernandez.seameo.Fragments.BottomDialogFragment;
import com.example.efernandez.seameo.Fragments.DownloadDialogFragment;
import com.example.efernandez.seameo.Models.Book;

public interface ItemListener {
    void openDialogFragment();
    void openBottomSheetDialogFragment();
    void openBook(Book book, int position);
    void showSnackbar();
    void updateSelected(boolean isVisible);
    void setDeleteMode(boolean isDelete);
    void setToDownload(int position, boolean isToDownload);
    void downloadBook(Book book, int position);
    void checkBook(int position, boolean isChecked);
    Context getMainActivityContext();
    BottomDialogFragment bottomSheetDialogFragment();
    DownloadDialogFragment downloadDialogFragment();

}
