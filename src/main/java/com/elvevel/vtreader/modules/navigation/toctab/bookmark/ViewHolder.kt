/*
 * Holds one bookmark row and, on each bind, sets its title to the chapter title plus a page
 * number. It also logs the bookmark's fields and makes a tap on the row pass the bookmark to the
 * given callback.
 */
package com.elvevel.vtreader.modules.navigation.toctab.bookmark

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.VTBookmark

import timber.log.Timber

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(vtBookmark: VTBookmark, clickListener: (VTBookmark) -> Unit) {
        itemView.findViewById<TextView>(R.id.tvTitle).apply {
            // subPageIndex counts from zero, so 0 shows as "[page 1]" and 4 as "[page 5]".
            text = "${vtBookmark.chapterTitle} [page ${vtBookmark.subPageIndex + 1}]"
        }
        Timber.d("Chapter: ${vtBookmark.chapterTitle}")
        Timber.d("Href: ${vtBookmark.href}")
        Timber.d("PageIndex: ${vtBookmark.chapterPageIndex}")
        Timber.d("SubPageIndex: ${vtBookmark.subPageIndex}")
        // The listener is set again on every bind, so a recycled row reports the drawing or
        // bookmark it now shows, not an earlier one.
        itemView.setOnClickListener {
            clickListener(vtBookmark)
        }
    }
}
