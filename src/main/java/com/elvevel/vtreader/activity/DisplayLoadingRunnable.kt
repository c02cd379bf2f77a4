package com.elvevel.vtreader.activity

/**
 * This runnable posts [HideLoadingRunnable] to the UI thread of the fragment's activity
 */
internal class DisplayLoadingRunnable(private val fragment: ReaderFragment) : Runnable {

    /**
     * Runs off the UI thread; nothing is posted once the fragment is detached and has no activity.
     */
    override fun run() {
        fragment.activity?.runOnUiThread(HideLoadingRunnable(fragment))
    }
}
