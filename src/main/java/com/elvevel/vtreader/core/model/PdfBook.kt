package com.elvevel.vtreader.core.model

/**
 * A PDF opened by a user: a row of the pdf_books table (read and written by PdfBookDao_Impl).
 */
class PdfBook {
    var id: Int = 0
    var username: String? = null
    var title: String? = null
    var fileName: String? = null
    var path: String? = null
    var password: String? = null
    var currentPage: Int = 0
    var totalPages: Int = 0
}
