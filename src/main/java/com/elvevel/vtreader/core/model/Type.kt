/*
 * Book format tags; VTBook defaults its bookType to EPUB.
 */
package com.elvevel.vtreader.core.model

enum class Type{
    EPUB,
    VIBE,
    PDF,
    UNKNOWN
}
