/*
 * Declares callbacks reporting loading, the sub-page index, page totals and page modifications.
 */
package com.elvevel.vtreader.core.script

interface PagerBridge {

    fun finishLoading()

    fun setSubPage(pageIndex: Int)

    fun finishPageModification(goToPageState: String, highlightId: String)

    fun setContentTotalPages(totalPages: Int)
}
