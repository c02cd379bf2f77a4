/*
 * Enumerates the four edit actions; declaration order fixes each ordinal.
 */
package com.elvevel.vtreader.core.model

/**
 * Edit actions
 */
enum class EditAction {
    PEN,
    ERASER,
    SAVE,
    EXIT
}
