/*
 * Callbacks from the reader's bottom menu: value changes for brightness, font size, font type,
 * font colour and page theme, plus taps on settings, table of contents, page settings and drawing
 * items.
 */
package com.elvevel.vtreader.view

import com.elvevel.vtreader.core.model.FontColor
import com.elvevel.vtreader.core.model.FontType
import com.elvevel.vtreader.core.model.PageTheme

interface ReaderBottomMenuCallback {
    fun updateBrightness(value: Int)

    fun updateFontSize(value: Int)

    fun updateFontType(type: FontType)

    fun updateFontColor(color: FontColor)

    fun updatePageTheme(theme: PageTheme)

    fun onSettingsClick();

    fun onTocMenuClick();

    fun onPageSettings();

    fun onDrawingMode();

    fun onDrawingMenuClick();
}
