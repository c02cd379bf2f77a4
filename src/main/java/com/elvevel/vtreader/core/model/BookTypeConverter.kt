/*
 * Maps each book Type to a stored integer and back: EPUB 0, PDF 1, VIBE 2.
 */
package com.elvevel.vtreader.core.model

/**
 * TypeConverter to convert BookType to integer and vice versa
 */
class BookTypeConverter {
    fun toBookType(value: Int): Type {
        return when (value) {
            0 -> Type.EPUB
            1 -> Type.PDF
            2 -> Type.VIBE
            else -> Type.UNKNOWN
        }
    }

    /**
     * Any other Type becomes -1, which toBookType reads back as UNKNOWN.
     */
    fun toInt(bookType: Type): Int {
        return when (bookType) {
            Type.EPUB -> 0
            Type.PDF -> 1
            Type.VIBE -> 2
            else -> -1
        }
    }

}
