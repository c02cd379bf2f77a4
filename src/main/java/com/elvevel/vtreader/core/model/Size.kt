/*
 * Five ordered size steps, SIZE_1 through SIZE_5, with ordinals 0 to 4.
 */
package com.elvevel.vtreader.core.model

enum class Size{
    SIZE_1,
    SIZE_2,
    SIZE_3,
    SIZE_4,
    SIZE_5
}
