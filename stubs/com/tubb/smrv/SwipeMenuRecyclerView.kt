// Stands in for com.tubb.smrv.SwipeMenuRecyclerView of swipemenu-recyclerview (not served): the
// RecyclerView that holds SwipeHorizontalMenuLayout rows. The rows do the swiping themselves.
package com.tubb.smrv

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class SwipeMenuRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
