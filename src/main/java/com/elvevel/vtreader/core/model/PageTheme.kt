/*
 * Lists the three page themes a PageSettings can hold, with DEFAULT as its initial value.
 */
package com.elvevel.vtreader.core.model

enum class PageTheme{
    DEFAULT,
    NIGHT,
    SEPIA
}
