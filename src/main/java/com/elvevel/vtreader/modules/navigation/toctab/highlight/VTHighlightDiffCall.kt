/*
 * Rows match by id and count as unchanged when ==, so an edited note on the same id rebinds the
 * row instead of removing and inserting it.
 */
package com.elvevel.vtreader.modules.navigation.toctab.highlight

import androidx.recyclerview.widget.DiffUtil

import com.elvevel.vtreader.core.model.HighlightData

class VTHighlightDiffCall : DiffUtil.ItemCallback<HighlightData>() {
    override fun areItemsTheSame(oldItem: HighlightData, newItem: HighlightData): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: HighlightData, newItem: HighlightData): Boolean =
        oldItem == newItem
}
