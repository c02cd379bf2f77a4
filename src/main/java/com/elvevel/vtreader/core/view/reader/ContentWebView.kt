package com.elvevel.vtreader.core.view.reader

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ActionMode
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.elvevel.vtreader.core.R
import com.elvevel.vtreader.core.model.HighlightStyle
import com.elvevel.vtreader.core.util.UiUtil
import com.folioreader.model.DisplayUnit

/**
 * The chapter's WebView. The page script lays the chapter out in columns one view wide, and this
 * view shows sub-page n by scrolling to column n. Horizontal drags go to the ContentPager (through
 * the listener), which decides the sub-page; taps, long presses and text selection stay here.
 * A text selection opens a popup with the highlight styles, copy and share.
 */
class ContentWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    private var listener: ContentWebViewListener? = null
    private var imageViewerListener: ReaderImageViewerListener? = null
    private val uiHandler = Handler(Looper.getMainLooper())
    private var popupWindow: PopupWindow? = null
    private var downX = 0f

    /** Width of one page in CSS pixels, as the page script measured it. */
    var jsWidth: Int = 0

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val hit = hitTestResult
            val image = hit.extra
            if ((hit.type == HitTestResult.IMAGE_TYPE || hit.type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && image != null) {
                imageViewerListener?.getImageUrl(image)
            } else {
                listener?.onSingleTap()
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleTap()
            return true
        }
    })

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setListener(listener: ContentWebViewListener?) {
        this.listener = listener
    }

    fun setImageViewerListener(listener: ReaderImageViewerListener?) {
        this.imageViewerListener = listener
    }

    /** Shows sub-page [page]. */
    fun scrollHorizontally(page: Int) {
        scrollTo(page * width, 0)
    }

    /** Shows sub-page [page] moved by [positionX] pixels (while a swipe is under way). */
    fun scrollHorizontally(page: Int, positionX: Int) {
        scrollTo(page * width + positionX, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While a selection is open its handles need every event.
        if (popupWindow?.isShowing == true) return super.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        listener?.dispatchPagerTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_MOVE -> listener?.let {
                if (it.isPagerScrolling()) scrollHorizontally(it.getPageNumber(), (downX - event.x).toInt())
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.let { scrollHorizontally(it.getPageNumber()) }
        }
        return super.onTouchEvent(event)
    }

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        showSelectionPopup()
        return null
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        showSelectionPopup()
        return null
    }

    private fun showSelectionPopup() {
        popupWindow?.dismiss()
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.DKGRAY)
        }
        val styles = listOf(
            HighlightStyle.Yellow to R.color.highlight_yellow, HighlightStyle.Green to R.color.highlight_green,
            HighlightStyle.Blue to R.color.highlight_blue, HighlightStyle.Pink to R.color.highlight_pink
        )
        val size = (40 * resources.displayMetrics.density).toInt()
        styles.forEach { (style, color) ->
            bar.addView(View(context).apply {
                setBackgroundColor(resources.getColor(color))
                contentDescription = style.name
                setOnClickListener { highlight(style) }
            }, LinearLayout.LayoutParams(size, size).apply { setMargins(size / 8, size / 8, size / 8, size / 8) })
        }
        bar.addView(item(R.string.selection_underline) { highlight(HighlightStyle.Underline) })
        bar.addView(item(R.string.selection_copy) { evaluateJavascript("onTextSelectionItemClicked($ITEM_COPY)", null) })
        bar.addView(item(R.string.selection_share) { evaluateJavascript("onTextSelectionItemClicked($ITEM_SHARE)", null) })

        popupWindow = PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isOutsideTouchable = true
            showAtLocation(this@ContentWebView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0,
                listener?.getViewportRect(DisplayUnit.PX)?.top ?: 0)
        }
    }

    private fun item(text: Int, onClick: () -> Unit): TextView = TextView(context).apply {
        setText(text)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val pad = (10 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setOnClickListener { onClick() }
    }

    private fun highlight(style: HighlightStyle) {
        popupWindow?.dismiss()
        listener?.highlight(style, false)
    }

    /** The page script's answer to copy or share, with the selected text; may come off the UI thread. */
    fun onTextSelectionItemClicked(id: Int, text: String?) {
        uiHandler.post {
            popupWindow?.dismiss()
            evaluateJavascript("clearSelection()", null)
            if (text.isNullOrEmpty()) return@post
            when (id) {
                ITEM_COPY -> {
                    UiUtil.copyToClipboard(context, text)
                    Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()
                }
                ITEM_SHARE -> UiUtil.share(context, text)
            }
        }
    }

    /** Closes the selection popup; true if it was open. May be called off the UI thread. */
    fun dismissPopupWindow(): Boolean {
        val wasShowing = popupWindow?.isShowing == true
        uiHandler.post { popupWindow?.dismiss() }
        return wasShowing
    }

    companion object {
        const val ITEM_COPY = 1
        const val ITEM_SHARE = 2
    }
}
