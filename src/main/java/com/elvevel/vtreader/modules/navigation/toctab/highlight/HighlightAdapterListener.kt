/*
 * Callbacks a highlight row raises on a tap, a long press, or its edit-note or delete swipe
 * action.
 */
package com.elvevel.vtreader.modules.navigation.toctab.highlight

import com.elvevel.vtreader.core.model.HighlightData

interface HighlightAdapterListener {

    fun onClick(highlight: HighlightData)
    fun onLongClick(highlight: HighlightData)
    fun editNote(highlight: HighlightData)
    fun delete(highlightId: Int)
}
