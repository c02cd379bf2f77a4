/*
 * Shows a document's bookmarks as a clickable list. RecyclerView asks the adapter for holders, and
 * each holder takes its colours from the night-mode flag it was given when created. bind fills in
 * the title and passes a tap on the row to the click listener along with that row's bookmark. List
 * diffing is left to PdfBookmarkCallback2.
 */
package com.elvevel.vtreader.pdf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.PdfBookmark

/**
 * isNightMode is read only when a holder is created, so changing it later affects only rows whose
 * holders are made afterwards.
 */
class PdfTocAdapter(private val clickListener: (PdfBookmark) -> Unit, var isNightMode: Boolean) : ListAdapter<PdfBookmark, PdfTocAdapter.ViewHolder>(PdfBookmarkCallback2()) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.pdf_bookmarks_item, parent, false)
    return ViewHolder(view, isNightMode)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val item = getItem(position)
    holder.bind(item, clickListener)
  }

  /**
   * The flag stays fixed for the holder's whole life, across every rebind.
   */
  class ViewHolder(itemView: View, private val isNightMode: Boolean) : RecyclerView.ViewHolder(itemView) {

    fun bind(pdfBookmark: PdfBookmark, clickListener: (PdfBookmark) -> Unit) {
      with(itemView.findViewById<TextView>(R.id.tvBookmarkTitle)) {
        text = pdfBookmark.title
      }

      itemView.setOnClickListener {
        clickListener(pdfBookmark)
      }

      // Each branch sets all three colours: the title text, the title background and the divider
      // line.
      if (isNightMode) {
        itemView.findViewById<TextView>(R.id.tvBookmarkTitle).setTextColor(itemView.context.resources.getColor(R.color.whitefafa))
        itemView.findViewById<TextView>(R.id.tvBookmarkTitle).setBackgroundColor(itemView.context.resources.getColor(R.color.night_mode_light))
        itemView.findViewById<View>(R.id.line_item).setBackgroundColor(itemView.context.resources.getColor(R.color.whitefafa))
      } else {
        itemView.findViewById<TextView>(R.id.tvBookmarkTitle).setTextColor(itemView.context.resources.getColor(R.color.blue_vsmart))
        itemView.findViewById<TextView>(R.id.tvBookmarkTitle).setBackgroundColor(itemView.context.resources.getColor(R.color.whitefafa))
        itemView.findViewById<View>(R.id.line_item).setBackgroundColor(itemView.context.resources.getColor(R.color.blue_vsmart))
      }
    }
  }
}
