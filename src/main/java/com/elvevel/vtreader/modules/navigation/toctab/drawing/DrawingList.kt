/*
 * Shows the drawings saved for one file as a list and, when one is tapped, returns it as the host
 * activity's result and closes that activity. onViewCreated gets the activity-shared view model,
 * builds the list and adapter, and then subscribes to drawing data for the "file_path" argument.
 * Each emitted list is diffed by the adapter against the current rows. The no-drawing label is
 * visible only when the emitted list is empty.
 */
package com.elvevel.vtreader.modules.navigation.toctab.drawing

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
import com.elvevel.vtreader.core.model.VTDrawing
import com.elvevel.vtreader.modules.navigation.toctab.TabActivity

import timber.log.Timber

class DrawingList : Fragment() {
    private lateinit var viewModel: TocTabViewModel
    private lateinit var list: RecyclerView
    private lateinit var adapter: DrawingListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return layoutInflater.inflate(R.layout.tab_drawing_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using the activity as scope gives every fragment of that activity the same view model;
        // the fragment must be attached here.
        viewModel = ViewModelProviders.of(activity!!).get(TocTabViewModel::class.java)
        // Comes before subscribing so adapter is initialised before any emission reaches the
        // observer.
        setupUi()
        arguments?.let { bundle ->
            val filePath = bundle.getString("file_path")!!
            subscribeToData(filePath)
        }
    }

    private fun setupUi() {
        list = view!!.findViewById(R.id.listDrawings)

        // Hand the chosen drawing back to the calling activity and close
        adapter = DrawingListAdapter { vtDrawing: VTDrawing ->
            val intent = Intent()
            intent.putExtra("drawing_item", vtDrawing)
            // GET_DRAWING as the result code lets the caller tell a drawing result apart from a
            // bookmark result, which uses GET_BOOKMARK.
            activity!!.setResult(TabActivity.GET_DRAWING, intent)
            activity!!.finish()
        }

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    private fun subscribeToData(filePath: String) {
        // Observes with the view as owner; if the view model returns null nothing is shown,
        // not even the empty message.
        viewModel.getDrawingsData(filePath)?.observe(
            viewLifecycleOwner,
            Observer<List<VTDrawing>> { list ->
                if (list.isNotEmpty()) {
                    Timber.d("Size: ${list.size}")
                    // The adapter diffs this list against the previous one with
                    // VTDrawingDiffCallback and updates only the rows that changed.
                    adapter.submitList(list)
                    view!!.findViewById<TextView>(R.id.tvNoDrawing).visibility = View.GONE
                } else {
                    // Clears rows left from an earlier non-empty list and shows the empty message.
                    adapter.submitList(null)
                    view!!.findViewById<TextView>(R.id.tvNoDrawing).apply {
                        visibility = View.VISIBLE
                    }
                }
            })
    }

}
