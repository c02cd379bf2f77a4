/*
 * Holds string constants matching the names of the script bridge interfaces in this package.
 */
package com.elvevel.vtreader.core.script

class Bridge {
    companion object {
        const val MAIN = "MainBridge"
        const val PAGER = "PagerBridge"
        const val HIGHLIGHT = "HighlightBridge"
        const val WEBVIEW = "WebViewBridge"
    }
}
