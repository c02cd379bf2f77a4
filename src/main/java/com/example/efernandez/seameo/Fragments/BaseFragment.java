/*
 * Abstract base for the two tab fragments. It inflates one shared layout and wires a list
 * RecyclerView and a three-column grid RecyclerView, each with its own BookAdapter. It finds the
 * empty-state, import, FAB and swipe-refresh views, then calls the three abstract hooks, so
 * subclasses bind data and controls only after every field is set. The BookViewModel is scoped to
 * the activity, so the tabs share one instance. The activity drives delete mode and reads books by
 * adapter position, and BottomDialogFragment calls updateMode after it changes the stored mode.
 */
package com.example.efernandez.seameo.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.efernandez.seameo.Adapters.BookAdapter;
import com.example.efernandez.seameo.Interface.ItemListener;
import com.example.efernandez.seameo.Models.Book;
import com.example.efernandez.seameo.R;
import com.example.efernandez.seameo.ViewModel.BookViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A tab of books: the same list and grid, empty state, import button, FAB and pull to refresh for
 * both tabs; each tab binds its own books in observeData.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Preference file and key shared with BottomDialogFragment, which writes the mode and reads it
     * back here; LIST is the value assumed when nothing is stored.
     */
    static final String PREFERENCES = "seameo";
    static final String VIEW_MODE = "view_mode";
    static final String LIST = "list";
    static final String GRID = "grid";

    /**
     * These fields are package-private so subclasses can use them in the hooks; they stay null
     * until onViewCreated assigns them.
     */
    BookViewModel bookViewModel;
    BookAdapter listAdapter;
    BookAdapter gridAdapter;
    View empty_collection;
    View importNow;
    FloatingActionButton FAB;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listView;
    private RecyclerView gridView;

    abstract void observeData();

    abstract void setupImportNow();

    abstract void showFAB();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.seameo_books_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host activity does not implement ItemListener; both
        // adapters pass item events to it.
        ItemListener listener = (ItemListener) requireActivity();
        // Scoping to the activity gives both tabs and the activity the same BookViewModel; the
        // AndroidViewModelFactory is needed because its constructor takes an Application.
        bookViewModel = ViewModelProviders.of(requireActivity(),
                new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(BookViewModel.class);
        // Each RecyclerView gets its own adapter because an adapter is built with a single item
        // layout.
        listAdapter = new BookAdapter(listener, R.layout.seameo_book_item_list);
        gridAdapter = new BookAdapter(listener, R.layout.seameo_book_item_grid);
        listView = view.findViewById(R.id.listBooks);
        gridView = view.findViewById(R.id.gridBooks);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(listAdapter);
        gridView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        gridView.setAdapter(gridAdapter);
        empty_collection = view.findViewById(R.id.emptyCollection);
        importNow = view.findViewById(R.id.importNow);
        FAB = view.findViewById(R.id.fab);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // The hooks run last because they read the views and adapters assigned above; calling them
        // earlier would hit null fields.
        observeData();
        setupImportNow();
        showFAB();
    }

    /**
     * Pull to refresh; the books are live, so there is nothing to fetch here.
     */
    void onRefresh() {
        // Stops the spinner at once, since nothing else ever clears it.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the list or the grid, as the stored view mode says.
     */
    void updateMode() {
        // Any value other than "grid", including a missing key, shows the list; for example a
        // stored "grid" makes the list GONE and the grid VISIBLE.
        String mode = requireContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(VIEW_MODE, LIST);
        boolean grid = GRID.equals(mode);
        listView.setVisibility(grid ? View.GONE : View.VISIBLE);
        gridView.setVisibility(grid ? View.VISIBLE : View.GONE);
    }

    /**
     * Both adapters get the flag so the mode holds whichever view is showing after a switch.
     */
    public void setDeleteMode(boolean deleteMode) {
        listAdapter.setDeleteMode(deleteMode);
        gridAdapter.setDeleteMode(deleteMode);
    }

    /**
     * The book shown at this position (the list and the grid show the same books).
     */
    public Book getBook(int position) {
        // Reads from listAdapter even while the grid is showing; a position outside the current
        // list throws IndexOutOfBoundsException.
        return listAdapter.getCurrentList().get(position);
    }
}
