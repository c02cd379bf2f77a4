/*
 * Row holder for one table-of-contents link, which shows its bookTitle and reports taps.
 */
package com.elvevel.vtreader.modules.navigation.toctab.toc

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvevel.vtreader.R
import org.readium.r2_streamer.model.publication.link.Link

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(link: Link, clickListener: (Link) -> Unit) {
        itemView.findViewById<TextView>(R.id.tvTitle).text = link.bookTitle
        // Each bind replaces the listener, so a recycled row reports only the link it now shows.
        itemView.setOnClickListener { clickListener(link) }
    }

}
