/*
 * Receives single and double tap-ups and the latest scroll type from a horizontal gesture source.
 */
package com.elvevel.vtreader.core.view.reader

interface HorizontalGestureInterface {

    fun onSingleTapUp()
    fun onDoubleTapUp()
    fun setLastScrollType(scrollType: ScrollType)
}
