/*
 * Distinguishes scrolls started by the user from scrolls triggered in code.
 */
package com.elvevel.vtreader.core.view.reader

enum class ScrollType {
    USER,
    PROGRAMMATIC;
}
