/*
 * Flattens a nested bookmark tree into one list in depth-first order, with each parent before its
 * children, and marks depth by indenting the title.
 */
package com.elvevel.vtreader.pdf

import com.shockwave.pdfium.PdfDocument
import com.elvevel.vtreader.core.model.PdfBookmark

class TocDataConverter(val toc: List<PdfDocument.Bookmark>) {

  private val convertedToc = mutableListOf<PdfBookmark>()

  fun convert(): List<PdfBookmark> {
    loopThroughChild(toc, 0)
    return convertedToc
  }

  private fun loopThroughChild(children: List<PdfDocument.Bookmark>, levels: Int) {
    children.forEach { bookmark ->
      val pdfBookmark = PdfBookmark().apply {
        // The page index is narrowed to Int.
        pageIndex = bookmark.pageIdx.toInt()
        var levelIndentation = ""
        if (levels > 0) {
          // Two spaces per level, so a bookmark nested two levels deep gets four leading spaces.
          for (c in 1..levels) {
            levelIndentation += "  "
          }
        }
        title = "${levelIndentation}${bookmark.title}"
      }
      convertedToc.add(pdfBookmark)

      if (bookmark.hasChildren()) {
        loopThroughChild(bookmark.children, levels + 1)
      }
    }
  }
}
