/*
 * Shows one book's highlights in a swipe-menu list and turns row actions into view model calls. On
 * view creation it takes the view model shared with the host activity, builds the adapter with a
 * listener, then observes the highlights for the book id given in the arguments. A tap hands the
 * highlight back to the host activity as a result and closes it. The edit action opens a note
 * dialog whose callbacks save, delete, copy or share. Rows change only through the observed data:
 * delete asks the view model and never removes a row itself.
 */
package com.elvevel.vtreader.modules.navigation.toctab.highlight

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.tubb.smrv.SwipeMenuRecyclerView
import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.di.TocTabViewModel
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.util.UiUtil
import com.elvevel.vtreader.core.view.reader.HighlightNoteDialog
import com.elvevel.vtreader.modules.navigation.toctab.TabActivity

import timber.log.Timber

class HighlightList : Fragment() {

    private lateinit var viewModel: TocTabViewModel
    private lateinit var highlightAdapter: HighlightListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout_* attributes get no parent layout
        // params.
        return inflater.inflate(R.layout.tab_highlight_list_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity rather than this fragment shares one TocTabViewModel with the
        // host activity and its other fragments; activity!! throws if the fragment is detached.
        viewModel = ViewModelProviders.of(activity!!).get(TocTabViewModel::class.java)
        initUi()
        initData()
    }

    private fun initUi() {

        // Must run before initData, because the observer submits lists to highlightAdapter.
        highlightAdapter = HighlightListAdapter(object : HighlightAdapterListener {
            override fun delete(highlightId: Int) {
                viewModel.deleteHighlight(highlightId)
                // The toast shows as soon as the delete is requested, whatever the outcome.
                Toast.makeText(context, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
            }

            override fun editNote(highlight: HighlightData) {
                showHighlightNoteDialog(highlight)
            }

            override fun onClick(highlight: HighlightData) {
                var intent = Intent()
                intent.putExtra("highlight_item", highlight)
                // The host receives result code TabActivity.GET_HIGHLIGHT with the highlight under
                // "highlight_item"; putExtra needs HighlightData to be Parcelable or Serializable.
                activity!!.setResult(TabActivity.GET_HIGHLIGHT, intent)
                activity!!.finish()
            }

            // Nothing happens here, but the ViewHolder still returns true, so the long press is
            // consumed.
            override fun onLongClick(highlight: HighlightData) {

            }
        })

        // Safe to call view!! here because initUi runs from onViewCreated, after the view exists.
        view!!.findViewById<SwipeMenuRecyclerView>(R.id.swipMenuRvHighlights).run {
            layoutManager = LinearLayoutManager(context)
        }
        view!!.findViewById<SwipeMenuRecyclerView>(R.id.swipMenuRvHighlights).run {
            adapter = highlightAdapter
        }
    }

    private fun initData() {
        // With no arguments this gives -1 and nothing loads; a bundle without "vtbook_id" gives 0,
        // which is still queried.
        val vtbookId = arguments?.getInt("vtbook_id", 0) ?: -1
        if (vtbookId != -1) {
            // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so
            // a recreated view does not stack observers.
            viewModel.getHighlightsData(vtbookId)
                .observe(viewLifecycleOwner, Observer { highlights ->
                    if (highlights.isNotEmpty()) {
                        Timber.d("Highlights Size: ${highlights.size}")
                        highlightAdapter.submitList(highlights)
                        // Hiding the empty-state text is needed because an earlier empty result
                        // may have made it visible.
                        view!!.findViewById<TextView>(R.id.tvNoHighlight).visibility = View.GONE
                        for(highlight in highlights){
                            Timber.d("Highlight: ${highlight.rangy}")
                            Timber.d("Highlight: ${highlight.content}")
                        }
                    } else {
                        // An empty result clears the rows and shows the empty-state text.
                        highlightAdapter.submitList(null)
                        view!!.findViewById<TextView>(R.id.tvNoHighlight).visibility = View.VISIBLE
                    }
                })
        }
    }

    private fun showHighlightNoteDialog(item: HighlightData) {
        // false is passed as the dialog's third argument.
        val dialog = HighlightNoteDialog.newInstance(item, object : HighlightNoteDialog.Callback {
            override fun delete() {
                Timber.d("Highlight is deleted! -> ${item.rangy}")
                viewModel.deleteHighlight(item.id)
                Toast.makeText(context, getString(com.elvevel.vtreader.core.R.string.deleted), Toast.LENGTH_SHORT).show()
            }

            override fun saveNote(note: String) {
                Timber.d("Note is saved -> $note")
                viewModel.saveNote(item.id, note)
            }

            override fun copy() {
                Timber.d("Highlight is copied! -> ${item.content}")
                UiUtil.copyToClipboard(context!!, item.content)
                Toast.makeText(context, getString(com.elvevel.vtreader.core.R.string.copied), Toast.LENGTH_SHORT).show()
            }

            override fun share() {
                UiUtil.share(context!!, item.content)
            }

            override fun onDismiss() {
                Timber.d("Highlight Note Dialog is dimissed!")
            }
        }, false)
        // ft is null when fragmentManager is null, and ft!! below then throws.
        val ft = fragmentManager?.beginTransaction()
        // Remove any fragment with the similar tag
        val prev = fragmentManager?.findFragmentByTag("note_dialog")
        if (prev != null && ft != null) {
            ft.remove(prev)
        }
        // Adding to the back stack lets the back button pop the dialog like a fragment
        // transaction.
        ft?.addToBackStack(null)

        dialog.show(ft!!, "note_dialog")
    }
}
