/*
 * Holds mutable reader display settings; brightness and fontSize are nullable and start at 0.
 */
package com.elvevel.vtreader.core.model

class PageSettings{
    var brightness: Int? = 0
    var fontSize: Int? = 0
    var fontType: FontType = FontType.HELVETICA
    var fontColor: FontColor = FontColor.BLACK
    var pageTheme: PageTheme = PageTheme.DEFAULT
}
