package com.elvevel.vtreader.core.model

/**
 * Font color preferences
 */
enum class FontColor {
    /**
     * Every name here must be matched in PreferenceManager.getFontColor(), or it reads back as
     * BLACK.
     */
    BLACK,
    BLUE,
    GREEN,
    PINK,
    YELLOW
}
