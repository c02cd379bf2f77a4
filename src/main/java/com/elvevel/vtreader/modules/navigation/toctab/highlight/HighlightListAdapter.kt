package com.elvevel.vtreader.modules.navigation.toctab.highlight

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.HighlightData

/**
 * Rows are diffed by VTHighlightDiffCall, so only changed highlights are rebound after submitList.
 */
class HighlightListAdapter(private val listener: HighlightAdapterListener) : ListAdapter<HighlightData, ViewHolder>(
    VTHighlightDiffCall()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.highlights_list_swipe, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Each bind rewires the row's listeners to this item, because recycled rows keep those of
        // the item they held before.
        getItem(position).let { item ->
            with(viewHolder) {
                bind(item, listener)
            }
        }
    }
}
