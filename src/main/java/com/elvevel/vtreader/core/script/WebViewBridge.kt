/*
 * Declares page and view size accessors, text selection callbacks, popup dismissal, highlight
 * deletion and the note dialog request.
 */
package com.elvevel.vtreader.core.script

interface WebViewBridge {

    fun getPageWidth(): Int
    fun setPageWidth(pageWidth: Int)

    fun getWebViewWidth(): Int
    fun getWebViewHeight(): Int

    fun onTextSelectionItemClicked(id: Int, selectedText: String?)

    fun setSelectionRect(left: Int, top: Int, right: Int, bottom: Int)

    fun dismissPopupWindow(): Boolean

    fun deleteHighlight(id: String)

    fun showNoteDialog(highlightId: String)
}
