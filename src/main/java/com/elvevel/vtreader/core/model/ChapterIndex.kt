package com.elvevel.vtreader.core.model

/**
 * ChapterIndex entity to store the chapter index of a book chapter.
 */
class ChapterIndex (
    var chapterNumber: Int = 0,
    var pageNumber: Int = 0,
    var totalPages: Int = 0,
    var goToPage: Int = 0
)
