@file:JvmName("HighlightListAdapterKt")

package com.elvevel.vtreader.modules.navigation.toctab.highlight

import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes

import com.elvevel.vtreader.R

/**
 * Forces black text and no underline, undoing what setUnderline leaves on a recycled row.
 */
fun setHighlightColor(@ColorRes colorId: Int, tvContent: TextView, itemView: View)
{
    tvContent.setBackgroundColor(itemView.context.resources.getColor(colorId))
    tvContent.setTextColor(itemView.context.resources.getColor(R.color.black))
    tvContent.paint.isUnderlineText = false
}

/**
 * Transparent background with red underlined text; pairs with setHighlightColor, which resets the
 * underline.
 */
fun setUnderline(tvContent: TextView, itemView: View)
{
    tvContent.setBackgroundColor(itemView.context.resources.getColor(R.color.transparent))
    tvContent.setTextColor(itemView.context.resources.getColor(R.color.red_600))
    tvContent.paint.isUnderlineText = true
}
