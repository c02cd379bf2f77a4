/*
 * Tells the adapter's differ how to match bookmarks: an equal id means the same row, and equals
 * decides whether that row must be rebound.
 */
package com.elvevel.vtreader.modules.navigation.toctab.bookmark

import androidx.recyclerview.widget.DiffUtil

import com.elvevel.vtreader.core.model.VTBookmark

class VTBookmarkDiffCallback : DiffUtil.ItemCallback<VTBookmark>() {

    override fun areItemsTheSame(oldItem: VTBookmark, newItem: VTBookmark): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: VTBookmark, newItem: VTBookmark): Boolean {
        return oldItem == newItem
    }
}
