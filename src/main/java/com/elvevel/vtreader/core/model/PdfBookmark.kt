package com.elvevel.vtreader.core.model

import java.util.Date

/**
 * A bookmarked page of the PDF with pdfId: a row of the pdf_bookmarks table (read and written by
 * PdfBookmarkDao_Impl). Not a data class: items are compared by identity in the lists.
 */
class PdfBookmark {
    var id: Int = 0
    var pdfId: Int = 0
    var title: String = ""
    var pageIndex: Int = 0
    var dateCreated: Date? = null
    var dateModified: Date? = null
}
