/*
 * Maps each highlight style to a CSS class string and back. The two lookups are not symmetric:
 * only the five colour and underline classes round-trip. Every other class string, including the
 * two mediaOverlayStyle names, decodes to Normal.
 */
package com.elvevel.vtreader.core.model

enum class HighlightStyle() {

    Yellow,
    Green,
    Blue,
    Pink,
    Underline,
    TextColor,
    DottedUnderline,
    Normal;

    companion object {
        @JvmStatic
        fun classForStyle(style: HighlightStyle): String {
            return when (style) {
                Yellow -> "highlight_yellow"
                Green -> "highlight_green"
                Blue -> "highlight_blue"
                Pink -> "highlight_pink"
                Underline -> "highlight_underline"
                DottedUnderline -> "mediaOverlayStyle1"
                TextColor -> "mediaOverlayStyle2"
                else -> "mediaOverlayStyle."
            }
        }

        @JvmStatic
        fun styleForClass(classString: String): HighlightStyle {
            return when (classString) {
                "highlight_yellow" -> Yellow
                "highlight_green" -> Green
                "highlight_underline" -> Underline
                "highlight_blue" -> Blue
                "highlight_pink" -> Pink
                else -> Normal
            }
        }
    }
}
