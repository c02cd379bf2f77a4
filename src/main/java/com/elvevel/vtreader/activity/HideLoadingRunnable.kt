package com.elvevel.vtreader.activity

import android.view.View
import android.widget.LinearLayout
import com.elvevel.vtreader.R

/**
 * This runnable will use the UI thread to hide the loading animation
 */
internal class HideLoadingRunnable(private val fragment: ReaderFragment) : Runnable {

    override fun run() {
        // Does nothing once the fragment's view is gone; otherwise the loading overlay is hidden
        // before the controls are enabled.
        val view = fragment.view ?: return
        view.findViewById<LinearLayout>(R.id.loadingBackground)?.visibility = View.GONE
        fragment.enableControls()
    }
}
