/*
 * Lets a content web view hand touches and taps to its host, ask whether the pager is scrolling,
 * and request highlight, note and page-geometry actions.
 */
package com.elvevel.vtreader.core.view.reader

import android.graphics.Rect
import android.view.MotionEvent
import com.folioreader.model.DisplayUnit
import com.elvevel.vtreader.core.model.HighlightStyle

interface ContentWebViewListener {

    fun deleteHighlight(id: String)
    fun showNoteDialog(id: String)
    fun dispatchPagerTouchEvent(motionEvent: MotionEvent)
    fun isPagerScrolling(): Boolean
    fun onSingleTap()
    fun onDoubleTap()
    fun getViewportRect(unit: DisplayUnit): Rect?
    fun highlight(style: HighlightStyle, isAlreadyCreated: Boolean)
    fun getPageNumber(): Int
}
