/*
 * Holds one drawing row and, on each bind, titles it with the chapter title and a page number. It
 * also logs the drawing's fields and routes a tap on the row to the given callback with that
 * drawing.
 */
package com.elvevel.vtreader.modules.navigation.toctab.drawing

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.VTDrawing

import timber.log.Timber

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(vtDrawing: VTDrawing, clickListener: (VTDrawing) -> Unit) {
        itemView.findViewById<TextView>(R.id.tvTitle).apply {
            // subPageIndex is zero-based, so 0 displays as "[page 1]" and 2 as "[page 3]".
            text = "${vtDrawing.chapterTitle} [page ${vtDrawing.subPageIndex + 1}]"
        }
        Timber.d("Chapter: ${vtDrawing.chapterTitle}")
        Timber.d("Href: ${vtDrawing.href}")
        Timber.d("PageIndex: ${vtDrawing.chapterPageIndex}")
        Timber.d("SubPageIndex: ${vtDrawing.subPageIndex}")
        // Set again on each bind, so a recycled row reports the drawing it currently shows.
        itemView.setOnClickListener {
            clickListener(vtDrawing)
        }
    }
}
