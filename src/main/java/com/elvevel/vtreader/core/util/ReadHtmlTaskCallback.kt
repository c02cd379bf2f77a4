package com.elvevel.vtreader.core.util

/**
 * Answer of [ReadHtmlTask], given on the main thread.
 */
interface ReadHtmlTaskCallback {
    fun onSuccess(htmlString: String)
    fun onFailed()
}
