/*
 * Fills one swipe-menu row from a HighlightData and routes its taps to a HighlightAdapterListener.
 * The row is coloured by the style named in the item's type, shows the content, and shows the note
 * only if it has one. The edit and delete actions and the content tap first close the swipe menu,
 * then call the listener.
 */
package com.elvevel.vtreader.modules.navigation.toctab.highlight

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tubb.smrv.SwipeHorizontalMenuLayout
import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.HighlightStyle

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Runs on every bind, so each view's state and listeners are set again to capture the current
     * item, not the one first bound.
     */
    fun bind(vtHighlight: HighlightData, listener: HighlightAdapterListener) {
        when (HighlightStyle.styleForClass(vtHighlight.type)) {
            HighlightStyle.Yellow -> setHighlightColor(R.color.highlight_yellow, itemView.findViewById(R.id.textContent), itemView)
            HighlightStyle.Green -> setHighlightColor(R.color.highlight_green, itemView.findViewById(R.id.textContent), itemView)
            HighlightStyle.Blue -> setHighlightColor(R.color.highlight_blue, itemView.findViewById(R.id.textContent), itemView)
            HighlightStyle.Pink -> setHighlightColor(R.color.highlight_pink, itemView.findViewById(R.id.textContent), itemView)
            HighlightStyle.Underline -> setUnderline(itemView.findViewById(R.id.textContent), itemView)
            else -> {}
        }
        itemView.findViewById<TextView>(R.id.textContent).text = vtHighlight.content

        // The note view is hidden explicitly when there is no note, because a reused holder may
        // have shown another item's note.
        if(vtHighlight.note.isNotEmpty()){
            itemView.findViewById<TextView>(R.id.textNote).text = vtHighlight.note
            itemView.findViewById<TextView>(R.id.textNote).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.textNote).visibility = View.GONE
        }

        itemView.findViewById<LinearLayout>(R.id.layoutEditNote).setOnClickListener {
            // Closing the menu before the callback keeps the row from staying swiped open after
            // the action.
            itemView.findViewById<SwipeHorizontalMenuLayout>(R.id.sml).smoothCloseMenu()
            listener.editNote(vtHighlight)
        }

        itemView.findViewById<LinearLayout>(R.id.layoutDeleteNote).setOnClickListener {
            itemView.findViewById<SwipeHorizontalMenuLayout>(R.id.sml).smoothCloseMenu()
            listener.delete(vtHighlight.id)
        }
        itemView.findViewById<TextView>(R.id.textContent).setOnClickListener {
            itemView.findViewById<SwipeHorizontalMenuLayout>(R.id.sml).smoothCloseMenu()
            listener.onClick(vtHighlight)
        }

        // Returning true consumes the long press, so the click listener does not fire as well.
        itemView.findViewById<TextView>(R.id.textContent).setOnLongClickListener {
            listener.onLongClick(vtHighlight)
            true
        }
    }
}
