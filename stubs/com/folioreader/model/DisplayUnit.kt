// Stands in for com.folioreader.model.DisplayUnit of FolioReader-Android (not served): the unit a
// viewport rectangle is asked in.
package com.folioreader.model

enum class DisplayUnit {
    PX, DP, CSS_PX
}
