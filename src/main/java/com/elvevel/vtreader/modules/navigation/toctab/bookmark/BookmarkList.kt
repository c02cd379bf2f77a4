/*
 * Shows the bookmarks saved for one file as a list and, when one is tapped, returns it as the host
 * activity's result and closes that activity. onViewCreated gets the view model shared across the
 * activity, sets up the list and adapter, then subscribes to the bookmark data for the path in the
 * "file_path" argument. Each emitted list goes to the adapter, which diffs it against the rows
 * already shown. The no-bookmark label is visible only when the emitted list is empty.
 */
package com.elvevel.vtreader.modules.navigation.toctab.bookmark

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.di.TocTabViewModel
import com.elvevel.vtreader.core.model.VTBookmark
import com.elvevel.vtreader.modules.navigation.toctab.TabActivity

import timber.log.Timber

class BookmarkList : Fragment() {
    private lateinit var viewModel: TocTabViewModel
    private lateinit var list: RecyclerView
    private lateinit var adapter: BookmarkListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return layoutInflater.inflate(R.layout.tab_bookmark_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so every fragment of that activity gets the same view model
        // instance; the fragment must be attached at this point.
        viewModel = ViewModelProviders.of(activity!!).get(TocTabViewModel::class.java)
        // Runs before subscribing so that adapter is set before any emission can reach the
        // observer.
        setupUi()
        arguments?.let { bundle ->
            val filePath = bundle.getString("file_path")!!
            subscribeToData(filePath)
        }
    }

    private fun setupUi() {
        list = view!!.findViewById(R.id.listBookmarks)

        // Hand the chosen bookmark back to the calling activity and close
        adapter = BookmarkListAdapter { vtBookmark: VTBookmark ->
            val intent = Intent()
            intent.putExtra("bookmark_item", vtBookmark)
            // The result code, not RESULT_OK, tells the caller that a bookmark came back, while
            // the drawing list uses GET_DRAWING.
            activity!!.setResult(TabActivity.GET_BOOKMARK, intent)
            activity!!.finish()
        }

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    private fun subscribeToData(filePath: String) {
        // Observes with the view as owner; if the view model returns null nothing is shown,
        // not even the empty message.
        viewModel.getBookmarksData(filePath)?.observe(
            viewLifecycleOwner,
            Observer<List<VTBookmark>> { list ->
                if (list.isNotEmpty()) {
                    Timber.d("Size: ${list.size}")
                    // ListAdapter compares this list with the previous one through
                    // VTBookmarkDiffCallback and updates only the changed rows.
                    adapter.submitList(list)
                    view!!.findViewById<TextView>(R.id.tvNoBookmark).visibility = View.GONE
                } else {
                    // Clears rows left from an earlier non-empty list and shows the empty message.
                    adapter.submitList(null)
                    view!!.findViewById<TextView>(R.id.tvNoBookmark).apply {
                        visibility = View.VISIBLE
                    }
                }

            })
    }

}
