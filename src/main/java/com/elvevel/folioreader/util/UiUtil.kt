package com.elvevel.folioreader.util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object UiUtil {

    /** Tints [drawable] with the colour resource [colorRes]. */
    @JvmStatic
    fun setColorToImage(context: Context, @ColorRes colorRes: Int, drawable: Drawable) {
        drawable.mutate().setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP)
    }
}
