package com.elvevel.vtreader.core.util

import android.content.Context
import com.elvevel.vtreader.core.model.FontType
import com.elvevel.vtreader.core.model.PageSettings
import com.elvevel.vtreader.core.model.PageTheme

/**
 * Puts the reader's page script and style into a chapter's XHTML.
 */
object HtmlUtil {

    private const val ASSETS = "file:///android_asset/"

    /**
     * Adds to the head, in this order, every script under assets reader/rangy/ (by name),
     * reader/highlight.js, reader/reader.js and the style reader/reader.css, and marks the html
     * element with the font and theme classes of [pageSettings] so the first paint already has
     * them (setFontSettings then paginates the page).
     */
    @JvmStatic
    fun getHtmlContent(context: Context, htmlContent: String, pageSettings: PageSettings): String {
        val scripts = (context.assets.list("reader/rangy") ?: emptyArray())
            .filter { it.endsWith(".js") }.sorted().map { "reader/rangy/$it" } +
                listOf("reader/highlight.js", "reader/reader.js")
        val head = StringBuilder()
        scripts.forEach { head.append("<script type=\"text/javascript\" src=\"$ASSETS$it\"></script>\n") }
        head.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"${ASSETS}reader/reader.css\"/>\n")

        val font = when (pageSettings.fontType) {
            FontType.SERIF -> "droidserif"
            FontType.SAN_SERIF -> "opensans"
            else -> "times"
        }
        val theme = when (pageSettings.pageTheme) {
            PageTheme.NIGHT -> "nightMode"
            PageTheme.SEPIA -> "sepiaMode"
            else -> "defaultMode"
        }

        var html = htmlContent
        val htmlTag = Regex("<html\\b([^>]*)>", RegexOption.IGNORE_CASE).find(html)
        if (htmlTag != null && !htmlTag.groupValues[1].contains("class=")) {
            html = html.replaceRange(htmlTag.range, "<html${htmlTag.groupValues[1]} class=\"$font $theme\">")
        }
        val headEnd = html.indexOf("</head>", ignoreCase = true)
        return if (headEnd >= 0) {
            html.substring(0, headEnd) + head + html.substring(headEnd)
        } else {
            val bodyStart = Regex("<body\\b", RegexOption.IGNORE_CASE).find(html)?.range?.first ?: 0
            html.substring(0, bodyStart) + "<head>\n$head</head>\n" + html.substring(bodyStart)
        }
    }
}
