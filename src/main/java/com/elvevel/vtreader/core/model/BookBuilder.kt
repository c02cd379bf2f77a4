package com.elvevel.vtreader.core.model

/**
 * Implementation of Builder pattern for creating Book object easier with many or optional fields
 *
 * @param bookId Book unique ID
 * @param title Book's title.
 * @param filename Book's filename
 * @param filepath Book's internal storage path.
 * @param bookType Book Type.
 */
class BookBuilder {
    /**
     * Defaults used when a setter is not called: empty strings and EPUB.
     */
    private var bookId: String = ""
    private var title: String = ""
    private var filename: String = ""
    private var filepath: String = ""
    private var bookType: Type = Type.EPUB

    fun bookId(bookId: String): BookBuilder {
        // bookId is stored but never copied into the VTBook in build(), so it has no effect on the
        // result.
        this.bookId = bookId
        return this
    }

    fun title(title: String): BookBuilder {
        this.title = title
        return this
    }

    fun filename(filename: String): BookBuilder {
        this.filename = filename
        return this
    }

    fun filepath(filepath: String): BookBuilder {
        this.filepath = filepath
        return this
    }

    fun bookType(type: Type): BookBuilder {
        this.bookType = type
        return this
    }

    /**
     * Each call creates a new VTBook, so one builder can produce several independent books.
     */
    fun build(): VTBook {
        return VTBook().apply {
            this.title = this@BookBuilder.title
            this.filename = this@BookBuilder.filename
            this.filepath = this@BookBuilder.filepath
            this.bookType = this@BookBuilder.bookType
        }
    }
}
