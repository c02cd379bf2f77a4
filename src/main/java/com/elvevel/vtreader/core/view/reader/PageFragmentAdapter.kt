/*
 * Creates one PageFragment for every spine link at construction and serves those same instances to
 * the pager by position. Only the fragment for lastChapterIndex also gets the saved chapter and
 * page indices. Sub-page queries from ChapterPagerListener are passed on to the fragment at that
 * position. Href lookups map a link to its spine index. The callback can be swapped on all
 * fragments at once, and removeFragments detaches every fragment from the activity.
 */
package com.elvevel.vtreader.core.view.reader

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import org.readium.r2_streamer.model.publication.link.Link

import timber.log.Timber

class PageFragmentAdapter(
    fm: FragmentManager,
    val bookId: Int,
    val spineList: List<Link>,
    var listener: ReaderFragmentCallback,
    var lastChapterIndex: Int,
    var lastPageIndex: Int) : FragmentStatePagerAdapter(fm), ChapterPagerListener {

    /**
     * This list runs in step with spineList and is filled once in init, so each position keeps the
     * same fragment instance for the adapter's lifetime.
     */
    private var fragmentArray: ArrayList<PageFragment> = arrayListOf()

    init {
        // For example, with lastChapterIndex 3 and lastPageIndex 12, only item 3 gets those two
        // values; every other item gets just the book id, its index and its link.
        spineList.forEachIndexed { index, link ->
            if (index != this.lastChapterIndex) {
                fragmentArray.add(PageFragment.newInstance(this.bookId, index, link)
                    .apply {
                        // The callback is attached at creation so chapter href events reach the
                        // current listener.
                        setChapterHrefListener(this@PageFragmentAdapter.listener)
                    })
            } else {
                fragmentArray.add(PageFragment.newInstance(this.bookId, index, link, this.lastChapterIndex, this.lastPageIndex)
                    .apply {
                        setChapterHrefListener(this@PageFragmentAdapter.listener)
                    })
            }
        }

    }

    /**
     * This returns the stored instance rather than a new one. A position outside 0 until
     * spineList.size throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {

        return fragmentArray[position]
    }

    override fun getCount(): Int {
        // This equals the size of fragmentArray, because init adds exactly one fragment per link.
        return spineList.size
    }

    // Index of the spine item the given href (a path or URL, with or without #id) ends with, or 0 if none matches
    fun checkSpinePosition(href: String): Int {
        var position = 0
        for ((index, link) in spineList.withIndex()) {
            // Matching is case-insensitive and on the end of the path, so "ch1.xhtml" doesn't match "ch10.xhtml".
            if (href.substringBefore('#').toLowerCase().endsWith(link.href.toLowerCase())) {
                position = index
                // When more than one spine href is a suffix of the path, the first in spine order
                // wins.
                break
            }
        }

        return position
    }

    // Index of the spine item the given href ends with, or -1 if none matches
    fun checkChapterSpinePosition(href: String): Int {
        for ((index, link) in spineList.withIndex()) {
            // For example, "OEBPS/Text/Ch2.xhtml#note1" is cut to its path and lowercased, so it
            // matches a spine href of "text/ch2.xhtml".
            if (href.substringBefore('#').toLowerCase().endsWith(link.href.toLowerCase())) {
                return index
            }
        }

        // Returning -1 lets callers tell a miss apart from the first chapter, which
        // checkSpinePosition cannot do.
        return -1
    }

    fun goToHighlight(rangy: String, chapterIndex: Int) {
        Timber.d("Go To Highlight: $chapterIndex $rangy")
        // chapterIndex indexes fragmentArray directly, so it must be a valid spine index.
        fragmentArray[chapterIndex].goToHighlight(rangy)
    }

    fun getVibeCanvas(index: Int): VibeCanvas? {
        return fragmentArray[index].getVibeCanvas()
    }

    fun getReaderFragmentItem(position: Int) {
        // This passes 0 to the fragment's drawing check and returns nothing to the caller.
        fragmentArray[position].checkReaderFragmentDrawing(0)
    }

    fun getPageFragmentItem(position: Int): PageFragment {
        return fragmentArray[position]
    }

    /**
     * Each sub-page query goes to the fragment for that chapter position.
     */
    override fun getSubPagesCount(position: Int): Int = fragmentArray[position].getSubPageCount()

    override fun getCurrentSubPage(position: Int): Int = fragmentArray[position].getCurrentSubPage()

    override fun goToPreviousSubPage(position: Int): Boolean = fragmentArray[position].goToPreviousSubPage()

    override fun goToNextSubPage(position: Int): Boolean = fragmentArray[position].goToNextSubPage()

    fun setFragmentListeners(listener: ReaderFragmentCallback) {
        // The stored listener is replaced and every fragment is rebound, because init gave each
        // fragment the old listener.
        this.listener = listener
        fragmentArray.forEach {
            it.setChapterHrefListener(this.listener)
        }
    }

    fun removeFragments(activity: FragmentActivity) {


        // Each fragment is removed in its own transaction, which runs right away and does not
        // throw if the activity state is already saved.
        fragmentArray.forEach {
            activity
                .supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commitNowAllowingStateLoss()
        }

    }
}
