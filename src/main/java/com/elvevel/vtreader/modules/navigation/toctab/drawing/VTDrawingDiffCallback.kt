/*
 * Tells the adapter's differ how to match drawings: an equal id marks the same row, and equals
 * decides whether that row needs rebinding.
 */
package com.elvevel.vtreader.modules.navigation.toctab.drawing

import androidx.recyclerview.widget.DiffUtil

import com.elvevel.vtreader.core.model.VTDrawing

class VTDrawingDiffCallback : DiffUtil.ItemCallback<VTDrawing>() {

    override fun areItemsTheSame(oldItem: VTDrawing, newItem: VTDrawing): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: VTDrawing, newItem: VTDrawing): Boolean {
        return oldItem == newItem
    }
}
