/*
 * Implemented by views that redraw themselves for a given curl amount.
 */
package com.elvevel.vtreader.view

interface PageCurl {
  fun setCurlFactor(curl: Float)
}
