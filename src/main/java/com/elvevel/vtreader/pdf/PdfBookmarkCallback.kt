/*
 * DiffUtil rules for PDF bookmarks: the same id means the same bookmark, and equality decides
 * whether its row must be rebound.
 */
package com.elvevel.vtreader.pdf

import androidx.recyclerview.widget.DiffUtil
import com.elvevel.vtreader.core.model.PdfBookmark

class PdfBookmarkCallback: DiffUtil.ItemCallback<PdfBookmark>() {

    override fun areItemsTheSame(oldItem: PdfBookmark, newItem: PdfBookmark): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: PdfBookmark, newItem: PdfBookmark): Boolean {
        return oldItem == newItem
    }

}
