/*
 * Fragment that shows a book's table of contents as a list and returns the chosen entry to its
 * host activity. When the view is created, it takes the activity-scoped view model and builds the
 * list and adapter. If arguments were given, it then observes the table-of-contents data for the
 * file path they carry. Selecting a row sets the result on the activity and finishes it.
 */
package com.elvevel.vtreader.modules.navigation.toctab.toc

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
import com.elvevel.vtreader.modules.navigation.toctab.TabActivity

class TocList : Fragment() {

    private lateinit var list: RecyclerView
    private lateinit var adapter: TocListAdapter
    private lateinit var viewModel: TocTabViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return layoutInflater.inflate(R.layout.tab_toc_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so other fragments in the same activity share
        // this instance.
        viewModel = ViewModelProviders.of(activity!!).get(TocTabViewModel::class.java)
        // setupUi must run before subscribing, because the observer writes into the adapter
        // created there.
        setupUi()
        if (arguments != null) {
            val filepath: String = arguments!!.getString("file_path")
            subscribeToData(filepath)
        }
    }

    private fun setupUi() {
        list = requireView().findViewById(R.id.listToc)

        adapter = TocListAdapter(onItemClicked = {
            val intent = Intent()
            intent.putExtra("toc_item", it)
            // Result code for a selected table-of-contents entry
            activity!!.setResult(TabActivity.GET_TOC, intent)
            activity!!.finish()
        })
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    private fun subscribeToData(path: String) {
        // The safe call skips observation when the view model returns no LiveData. Observing with
        // viewLifecycleOwner stops updates once this fragment's view is destroyed.
        viewModel.getTocData(path)?.observe(viewLifecycleOwner, Observer {
            if (it.isNotEmpty()) {
                adapter.submitList(it)
                requireView().findViewById<TextView>(R.id.tvNoToc).visibility = View.GONE
            } else {
                // An empty result clears any list submitted before and reveals the no-contents
                // label.
                adapter.submitList(null)
                requireView().findViewById<TextView>(R.id.tvNoToc).visibility = View.VISIBLE
            }
        })
    }

}
