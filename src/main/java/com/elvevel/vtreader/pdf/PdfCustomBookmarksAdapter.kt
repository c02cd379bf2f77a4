/*
 * Adapter that lists PDF bookmarks in swipeable rows, diffed by PdfBookmarkCallback. Each row
 * shows the title and forwards taps on the row, its edit action and its delete action to the three
 * callbacks given at construction. After an edit or delete, the swipe menu slides shut. The
 * colours of the title and divider line follow the night-mode flag each holder receives when it is
 * created.
 */
package com.elvevel.vtreader.pdf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tubb.smrv.SwipeHorizontalMenuLayout
import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.PdfBookmark

class PdfCustomBookmarksAdapter(
    private val clickListener: (PdfBookmark) -> Unit,
    private val editListener: (PdfBookmark) -> Unit,
    private val deleteListener: (PdfBookmark) -> Unit,
    var isNightMode : Boolean
) : ListAdapter<PdfBookmark, PdfCustomBookmarksAdapter.ViewHolder>(PdfBookmarkCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // isNightMode is read here, when a holder is created, so changing the adapter's flag later
        // affects only holders made afterwards, not rows already built.
        return ViewHolder(inflater.inflate(R.layout.pdf_bookmarks_item_swipe, parent, false),isNightMode)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            getItem(position),
            clickListener,
            editListener,
            deleteListener
        )
    }

    /**
     * The holder keeps the night-mode flag it was built with and applies it on every bind.
     */
    class ViewHolder(itemView: View, val isNightMode : Boolean) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            pdfBookmark: PdfBookmark,
            clickListener: (PdfBookmark) -> Unit,
            editListener: (PdfBookmark) -> Unit,
            deleteListener: (PdfBookmark) -> Unit
        ) {
            itemView.findViewById<TextView>(R.id.tvBookmarkTitle).text = pdfBookmark.title
            itemView.setOnClickListener {
                clickListener(pdfBookmark)
            }
            itemView.findViewById<TextView>(R.id.tvBookmarkEdit).setOnClickListener {
                editListener(pdfBookmark)
                // The menu is closed after the callback runs, so a row that stays in the list is
                // not left swiped open.
                itemView.findViewById<SwipeHorizontalMenuLayout>(R.id.sml).smoothCloseMenu()
            }
            itemView.findViewById<TextView>(R.id.tvBookmarkDelete).setOnClickListener {
                deleteListener(pdfBookmark)
                itemView.findViewById<SwipeHorizontalMenuLayout>(R.id.sml).smoothCloseMenu()
            }
            // Both branches set all three colours, so a recycled row never keeps colours from a
            // previous bind.
            if (isNightMode == true)
            {
                itemView.findViewById<TextView>(R.id.tvBookmarkTitle).setTextColor(itemView.context.resources.getColor(R.color.whitefafa))
                itemView.findViewById<TextView>(R.id.tvBookmarkTitle).setBackgroundColor(itemView.context.resources.getColor(R.color.night_mode_light))
                itemView.findViewById<View>(R.id.line_item ).setBackgroundColor(itemView.context.resources.getColor(R.color.whitefafa))
            }
            else
            {
                itemView.findViewById<TextView>(R.id.tvBookmarkTitle).setTextColor(itemView.context.resources.getColor(R.color.blue_vsmart))
                itemView.findViewById<TextView>(R.id.tvBookmarkTitle).setBackgroundColor(itemView.context.resources.getColor(R.color.whitefafa))
                itemView.findViewById<View>(R.id.line_item ).setBackgroundColor(itemView.context.resources.getColor(R.color.blue_vsmart))
            }
        }
    }
}
