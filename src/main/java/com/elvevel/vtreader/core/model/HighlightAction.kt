/*
 * Enumerates three highlight changes: new, delete and modify.
 */
package com.elvevel.vtreader.core.model

/**
 * Highlight actions
 */
enum class HighlightAction {
    NEW,
    DELETE,
    MODIFY
}
