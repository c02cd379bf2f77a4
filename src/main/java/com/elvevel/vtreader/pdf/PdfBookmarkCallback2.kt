package com.elvevel.vtreader.pdf

import androidx.recyclerview.widget.DiffUtil
import com.elvevel.vtreader.core.model.PdfBookmark

/**
 * Contents rows are made by TocDataConverter and all have id 0, so they match by page and title,
 * not by id.
 */
class PdfBookmarkCallback2 : DiffUtil.ItemCallback<PdfBookmark>() {

    override fun areItemsTheSame(oldItem: PdfBookmark, newItem: PdfBookmark): Boolean {
        return oldItem.pageIndex == newItem.pageIndex && oldItem.title == newItem.title
    }

    override fun areContentsTheSame(oldItem: PdfBookmark, newItem: PdfBookmark): Boolean {
        return oldItem.pageIndex == newItem.pageIndex && oldItem.title == newItem.title
    }
}
