/*
 * Pager adapter that creates the four navigation tabs for one book as soon as it is constructed
 * and serves them by position. Each tab's title is stored with its fragment in one list, so the
 * list order fixes both the tab order and the titles.
 */
package com.elvevel.vtreader.modules.navigation.toctab

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.elvevel.vtreader.modules.navigation.toctab.bookmark.BookmarkList
import com.elvevel.vtreader.modules.navigation.toctab.drawing.DrawingList
import com.elvevel.vtreader.modules.navigation.toctab.highlight.HighlightList
import com.elvevel.vtreader.modules.navigation.toctab.toc.TocList

import kotlin.Pair

class TabViewPagerAdapter(manager: FragmentManager, vtBookId: Int, filepath: String) : FragmentPagerAdapter(manager) {
    private val fragmentList = ArrayList<Pair<String, Fragment>>()

    init {
        // One Bundle instance becomes the arguments of all four fragments, so each gets the same
        // file_path and vtbook_id.
        val bundle = Bundle()
        bundle.putString("file_path", filepath)
        bundle.putInt("vtbook_id", vtBookId)
        val tocFragment = TocList()
        val bookmarksFragment = BookmarkList()
        val drawingFragment = DrawingList()
        val highlightFragment = HighlightList()
        tocFragment.arguments = bundle
        bookmarksFragment.arguments = bundle
        drawingFragment.arguments = bundle
        highlightFragment.arguments = bundle
        // Insertion order sets the tab order: contents, bookmarks, highlights, drawings. getItem
        // and getPageTitle both index into this same list.
        fragmentList.add(Pair("Table of Contents", tocFragment))
        fragmentList.add(Pair("Bookmarks", bookmarksFragment))
        fragmentList.add(Pair("Highlights", highlightFragment))
        fragmentList.add(Pair("Drawings", drawingFragment))
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position].second
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        super.getPageTitle(position)
        return fragmentList[position].first
    }
}
