/*
 * Receives the events from ReaderDrawingMenu's buttons; the colour and size indices run from 0 to
 * 4.
 */
package com.elvevel.vtreader.view

interface ReaderDrawingMenuCallback {
    fun onBackButtonClicked()

    /**
     * The flag is true when the sub-menu was already open before the tap.
     */
    fun onStrokeColorClicked(isSubMenuShown: Boolean)

    fun onStrokeSizeClicked(isSubMenuShown: Boolean)

    fun onEraserClicked()

    fun updateStrokeColor(color: Int)

    fun updateStrokeSize(size: Int)

    fun saveDrawing()

    fun eraseDrawing()
}
