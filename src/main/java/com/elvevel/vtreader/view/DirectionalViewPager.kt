package com.elvevel.vtreader.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.elvevel.vtreader.core.view.reader.ChapterPagerListener

/**
 * The chapter pager: one page per chapter. The next/previous page steps go through the sub-pages
 * of the current chapter first (when the adapter is a [ChapterPagerListener]) and then to the
 * neighbouring chapter.
 */
class DirectionalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    enum class Direction { HORIZONTAL }

    interface OnPageChangeListener : ViewPager.OnPageChangeListener

    private var direction = Direction.HORIZONTAL

    private val pageChangeListeners = mutableListOf<ViewPager.OnPageChangeListener>()

    fun setDirection(direction: Direction) {
        this.direction = direction
    }

    override fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        super.addOnPageChangeListener(listener)
        pageChangeListeners.add(listener)
    }

    override fun removeOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        super.removeOnPageChangeListener(listener)
        pageChangeListeners.remove(listener)
    }

    /**
     * ViewPager reports no selection when the item is already the current one; here that item is
     * reported as selected again, so a jump to the current chapter reaches the listeners too.
     */
    override fun setCurrentItem(item: Int) {
        val reselected = item == currentItem && item < (adapter?.count ?: 0)
        super.setCurrentItem(item)
        if (reselected) pageChangeListeners.toList().forEach { it.onPageSelected(item) }
    }

    /** Next sub-page of the current chapter, else the next chapter; false at the end of the book. */
    fun goToNextPage(): Boolean {
        val count = adapter?.count ?: return false
        if ((adapter as? ChapterPagerListener)?.goToNextSubPage(currentItem) == true) return true
        if (currentItem >= count - 1) return false
        currentItem = currentItem + 1
        return true
    }

    /** Previous sub-page of the current chapter, else the previous chapter; false at the start. */
    fun goToPreviousPage(): Boolean {
        if (adapter == null) return false
        if ((adapter as? ChapterPagerListener)?.goToPreviousSubPage(currentItem) == true) return true
        if (currentItem <= 0) return false
        currentItem = currentItem - 1
        return true
    }
}
