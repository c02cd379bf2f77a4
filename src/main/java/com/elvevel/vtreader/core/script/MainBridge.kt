/*
 * Declares callbacks for logging errors and messages and for hiding loading.
 */
package com.elvevel.vtreader.core.script

interface MainBridge {
    fun logError(message: String?)

    fun logMessage(message: String?)

    fun hideLoading()
}
