/*
 * Callbacks a pager uses to count, read and step through the sub-pages at a chapter position.
 */
package com.elvevel.vtreader.core.view.reader

interface ChapterPagerListener {

    fun getSubPagesCount(position: Int): Int
    fun getCurrentSubPage(position: Int): Int
    fun goToPreviousSubPage(position: Int): Boolean
    fun goToNextSubPage(position: Int): Boolean
}
