/*
 * Binds HighlightData rows through a ListAdapter that takes its diffs from VTHighlightDiffCall,
 * giving every row the same listener. The two top-level helpers style a row's content text either
 * as a coloured highlight or as a red underline. Each helper sets background, text colour and
 * underline together, so a recycled row keeps none of its previous look.
 */
package com.elvevel.vtreader.modules.navigation.toctab.highlight

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.recyclerview.widget.ListAdapter

import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.HighlightData

class HighlightListAdapter(private val listener: HighlightAdapterListener) : ListAdapter<HighlightData, ViewHolder>(
    VTHighlightDiffCall()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.highlights_list_swipe, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        getItem(position).let { item ->
            with(viewHolder) {
                bind(item, listener)
            }
        }
    }
}

/**
 * Black text on the colour background; the underline is turned off in case this view last showed
 * an underline style.
 */
fun setHighlightColor(@ColorRes colorId: Int, tvContent: TextView, itemView: View)
{
    tvContent.setBackgroundColor(itemView.context.resources.getColor(colorId))
    tvContent.setTextColor(itemView.context.resources.getColor(R.color.black))
    tvContent.paint.isUnderlineText = false
}

/**
 * A transparent background clears any highlight colour this recycled view had before.
 */
fun setUnderline(tvContent: TextView, itemView: View)
{
    tvContent.setBackgroundColor(itemView.context.resources.getColor(R.color.transparent))
    tvContent.setTextColor(itemView.context.resources.getColor(R.color.red_600))
    tvContent.paint.isUnderlineText = true
}
