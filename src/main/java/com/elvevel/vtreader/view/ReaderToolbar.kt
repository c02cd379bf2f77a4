package com.elvevel.vtreader.view

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elvevel.vtreader.R
import com.elvevel.vtreader.core.model.PageSettings
import com.elvevel.vtreader.core.model.PageTheme

/**
 * The reader's top bar: back, the book title, the bookmark toggle and the show-drawings toggle.
 * The toggles only report clicks; their state is set from outside (the stored values).
 */
class ReaderToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val btnBack = ImageView(context)
    private val textTitle = TextView(context)
    private val btnBookmark = ImageView(context)
    private val btnDrawing = ImageView(context)
    private var listener: ReaderToolbarCallback? = null

    /** The system window insets (px) the toolbar was last given. */
    val insets = Rect()

    /** Height of the navigation bar (px), from the same insets. */
    var navigationBarHeight: Int = 0
        private set

    var title: CharSequence?
        get() = textTitle.text
        set(value) { textTitle.text = value }

    var isBookmarkChecked: Boolean = false
        set(value) {
            field = value
            btnBookmark.setImageResource(if (value) R.drawable.ic_bookmark_sel else R.drawable.ic_bookmark_unsel)
        }

    var isDrawingShown: Boolean = false
        set(value) {
            field = value
            btnDrawing.setImageResource(if (value) R.drawable.ic_show_drawing_sel else R.drawable.ic_show_drawing_unsel)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = (48 * resources.displayMetrics.density).toInt()
        val pad = size / 4
        listOf(btnBack, btnBookmark, btnDrawing).forEach { it.setPadding(pad, pad, pad, pad) }
        btnBack.id = R.id.btnToolbarBack
        btnBookmark.id = R.id.btnToolbarBookmark
        btnDrawing.id = R.id.btnToolbarDrawing
        btnBack.contentDescription = resources.getString(R.string.reader_back)
        btnBookmark.contentDescription = resources.getString(R.string.reader_bookmark)
        btnDrawing.contentDescription = resources.getString(R.string.reader_show_drawings)
        btnBack.setImageResource(R.drawable.ic_reader_back)
        textTitle.setSingleLine()
        textTitle.ellipsize = TextUtils.TruncateAt.END
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        addView(btnBack, LayoutParams(size, size))
        addView(textTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(btnBookmark, LayoutParams(size, size))
        addView(btnDrawing, LayoutParams(size, size))
        isBookmarkChecked = false
        isDrawingShown = false

        btnBack.setOnClickListener { listener?.onBackButtonClick() }
        btnBookmark.setOnClickListener { listener?.onBookmarkClick() }
        btnDrawing.setOnClickListener { listener?.onDrawingClick() }
    }

    fun setListener(listener: ReaderToolbarCallback?) {
        this.listener = listener
    }

    /** Colours of the page theme. */
    fun initPageSettings(pageSettings: PageSettings) {
        val (background, text) = when (pageSettings.pageTheme) {
            PageTheme.NIGHT -> R.color.night_2 to R.color.white
            PageTheme.SEPIA -> R.color.sepia_toolbar to R.color.dark_night
            else -> R.color.white to R.color.black
        }
        setBackgroundColor(resources.getColor(background))
        textTitle.setTextColor(resources.getColor(text))
    }

    fun disableControls() {
        btnBookmark.isEnabled = false
        btnDrawing.isEnabled = false
    }

    fun enableControls() {
        btnBookmark.isEnabled = true
        btnDrawing.isEnabled = true
    }

    override fun onApplyWindowInsets(windowInsets: WindowInsets): WindowInsets {
        insets.set(windowInsets.systemWindowInsetLeft, windowInsets.systemWindowInsetTop,
            windowInsets.systemWindowInsetRight, windowInsets.systemWindowInsetBottom)
        navigationBarHeight = windowInsets.systemWindowInsetBottom
        return super.onApplyWindowInsets(windowInsets)
    }
}
