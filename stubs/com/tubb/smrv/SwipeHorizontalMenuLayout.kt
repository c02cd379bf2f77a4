// Stands in for com.tubb.smrv.SwipeHorizontalMenuLayout of swipemenu-recyclerview (not served): a
// row whose first child is its content and whose second child is a menu kept off its right edge;
// swiping the row left slides the menu into view, smoothCloseMenu() slides it back out.
package com.tubb.smrv

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.Scroller

/**
 * Places child 0 at the padding and child 1 past the right edge, scrolling between 0 and child 1's
 * width. A move past touch slop takes the gesture from the parent; release animates 250 ms to open
 * when over half open, else closed.
 */
class SwipeHorizontalMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val scroller = Scroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    private val menuWidth: Int get() = if (childCount > 1) getChildAt(1).measuredWidth else 0

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (childCount == 0) return
        val content = getChildAt(0)
        content.layout(paddingLeft, paddingTop, paddingLeft + content.measuredWidth, paddingTop + content.measuredHeight)
        if (childCount > 1) {
            val menu = getChildAt(1)
            val w = right - left
            menu.layout(w, paddingTop, w + menu.measuredWidth, paddingTop + menu.measuredHeight)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x; lastX = ev.x; dragging = false
                if (!scroller.isFinished) scroller.abortAnimation()
            }
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.x - downX) > touchSlop) {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; lastX = ev.x }
            MotionEvent.ACTION_MOVE -> {
                val x = (scrollX + (lastX - ev.x).toInt()).coerceIn(0, menuWidth)
                scrollTo(x, 0)
                lastX = ev.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                if (scrollX > menuWidth / 2) smoothOpenMenu() else smoothCloseMenu()
            }
        }
        return true
    }

    private fun smoothOpenMenu() = smoothScrollTo(menuWidth)

    fun smoothCloseMenu() = smoothScrollTo(0)

    private fun smoothScrollTo(x: Int) {
        scroller.startScroll(scrollX, 0, x - scrollX, 0, 250)
        invalidate()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidate()
        }
    }
}
