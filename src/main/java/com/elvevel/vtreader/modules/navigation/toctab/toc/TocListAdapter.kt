/*
 * RecyclerView adapter for table-of-contents links. It diffs submitted lists with
 * LinkDiffCallback, inflates one row layout per holder and passes each bound row the click
 * callback given at construction.
 */
package com.elvevel.vtreader.modules.navigation.toctab.toc

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.elvevel.vtreader.R
import org.readium.r2_streamer.model.publication.link.Link

class TocListAdapter(private val onItemClicked: (Link) -> Unit) : ListAdapter<Link, ViewHolder>(LinkDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            inflater.inflate(R.layout.tab_toc_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem reads from the list most recently submitted.
        holder.bind(getItem(position), onItemClicked)
    }

}
