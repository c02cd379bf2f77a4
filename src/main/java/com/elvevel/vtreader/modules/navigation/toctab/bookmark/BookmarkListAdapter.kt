/*
 * Turns a submitted list of VTBookmark into rows built from the shared tab_toc_list_item layout.
 * ListAdapter uses VTBookmarkDiffCallback to work out row changes between lists.
 */
package com.elvevel.vtreader.modules.navigation.toctab.bookmark

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.VTBookmark

class BookmarkListAdapter(private val onItemClicked: (VTBookmark) -> Unit) :
    ListAdapter<VTBookmark, ViewHolder>(VTBookmarkDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.tab_toc_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookmarkItem = getItem(position)
        // The same click callback goes to every row, and bind attaches it to that row's bookmark.
        holder.bind(bookmarkItem, onItemClicked)
    }
}
