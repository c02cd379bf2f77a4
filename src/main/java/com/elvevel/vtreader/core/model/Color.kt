/*
 * Enumerates the five colors; declaration order fixes each ordinal.
 */
package com.elvevel.vtreader.core.model

/**
 * Possible colors
 */
enum class Color {
    GREEN,
    PINK,
    YELLOW,
    BLUE,
    BLACK
}
