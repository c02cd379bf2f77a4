/*
 * Shows the download tab. It observes the view model's download list, counts books still
 * downloading, sorts the list by title and feeds it to the list and grid adapters. Pull to refresh
 * reloads from the catalogue. No import button is wired and no floating button action is set.
 */
package com.example.efernandez.seameo.Fragments;

import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.example.efernandez.seameo.ApiClient;
import com.example.efernandez.seameo.Models.Book;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadFragment2 extends BaseFragment {

    @Override
    void observeData() {

        updateMode();
        bookViewModel.getDownloadBooksLiveData().observe(this, new Observer<List<Book>>() {
            @Override
            public void onChanged(@Nullable List<Book> download) {
                if (download != null && !download.isEmpty()) {
                    // When listAdapter is null, a non-empty list is dropped and only the spinner
                    // is stopped.
                    if(listAdapter != null) {
                        Set<Integer> rowIdSet = new HashSet<>();
                        int countDownloading = 0;

                        for (int i = 0; i < download.size(); i++) {
                            // Progress 1 to 99 counts as downloading, and duplicate rowIds count
                            // once. For example, progress 0, 40, 99 and 100 on rowIds 1, 2, 2 and
                            // 4 gives a count of 1.
                            if (download.get(i).progress >= 1 && download.get(i).progress <= 99) {
                                // We have found a book that is downloading
                                // Add its rowId to the set
                                rowIdSet.add(download.get(i).rowId.intValue());

                                // Now the size of the rowIdSet is the count of downloading books
                                countDownloading = rowIdSet.size();
                            }
                        }

                        // The adapters get the count on every change, 0 once downloads end.
                        listAdapter.getCountDownloading(countDownloading);
                        gridAdapter.getCountDownloading(countDownloading);

                        // Print the count of downloading books for all rowIds
                        Log.d("DownloadFragment2", "getCountDownloading ---> " + countDownloading);

                        // The list is sorted in place by lowercased title, the same way as in the
                        // collection tab.
                        Collections.sort(download, new Comparator<Book>() {
                            @Override
                            public int compare(Book o1, Book o2) {
                                return o1.getTitle().toLowerCase().compareTo(o2.getTitle().toLowerCase());
                            }
                        });

                        listAdapter.submitList(download);
                        gridAdapter.submitList(download);

                        empty_collection.setVisibility(View.GONE);
                        importNow.setVisibility(View.GONE);
                    }

                } else {
                    listAdapter.submitList(null);
                    gridAdapter.submitList(null);

                    empty_collection.setVisibility(View.VISIBLE);
                    // The empty state keeps the import button hidden, unlike the collection tab.
                    importNow.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Pull to refresh fills the tab from the catalogue.
     */
    @Override
    void onRefresh() {
        // Passes the current download list, which is null before the first value is set, and a
        // callback that stops the spinner.
        ApiClient.refreshCatalogue(requireContext(), bookViewModel.getDownloadBooksLiveData().getValue(),
                () -> swipeRefreshLayout.setRefreshing(false));
    }

    @Override
    void setupImportNow() {

    }

    @Override
    void showFAB() {

    }
}
