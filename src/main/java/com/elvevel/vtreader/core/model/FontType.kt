package com.elvevel.vtreader.core.model

/**
 * Font Type options
 */
enum class FontType {
    /**
     * Names are stored as preference values; a rename makes saved choices fall back to HELVETICA.
     */
    HELVETICA,
    SAN_SERIF,
    SERIF
}
