/*
 * Kinds of gesture ContentPager records; only OnScroll and OnFling change what a finger lift does.
 */
package com.elvevel.vtreader.core.view.reader

enum class GestureType {
    OnSingleTapUp,
    OnLongPress,
    OnFling,
    OnScroll,
    OnDoubleTapUp,
}
