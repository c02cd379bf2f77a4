/*
 * Lets a list adapter diff table-of-contents links, matching entries by href and checking contents
 * with Link's equals.
 */
package com.elvevel.vtreader.modules.navigation.toctab.toc

import androidx.recyclerview.widget.DiffUtil
import org.readium.r2_streamer.model.publication.link.Link

class LinkDiffCallback : DiffUtil.ItemCallback<Link>() {

    override fun areItemsTheSame(oldItem: Link, newItem: Link): Boolean {
        // Links that share an href count as one entry that has moved or changed.
        return oldItem.href.contentEquals(newItem.href)
    }

    override fun areContentsTheSame(oldItem: Link, newItem: Link): Boolean {
        return oldItem == newItem
    }

}
