package com.elvevel.vtreader.activity

import android.view.View
import android.widget.LinearLayout
import com.elvevel.vtreader.R

/**
 * This runnable will use the UI thread to hide the loading animation
 */
internal class HideLoadingRunnable(private val fragment: ReaderFragment) : Runnable {

    override fun run() {
        // Assumes the fragment still has its view; the loading overlay is hidden before the
        // controls are enabled.
        fragment.view!!.findViewById<LinearLayout>(R.id.loadingBackground)?.visibility = View.GONE
        fragment.enableControls()
    }
}
