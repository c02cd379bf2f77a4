package com.elvevel.vtreader.core.script

/**
 * Called with the full serialized highlight string, which may be null when there are none.
 */
interface HighlightBridge {
    /**
     * Receive Rangy Highlights
     */
    fun onReceiveHighlights(newRangy: String)
}
