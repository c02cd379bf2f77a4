package com.elvevel.vtreader.core.view.reader

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One empty, transparent page per sub-page of the chapter: ContentPager swipes over these while
 * the content WebView scrolls to the matching column.
 */
class ContentPagerAdapter(private var total: Int) : PagerAdapter() {

    fun setTotal(total: Int) {
        this.total = total
        notifyDataSetChanged()
    }

    override fun getCount(): Int = total

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = View(container.context)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
