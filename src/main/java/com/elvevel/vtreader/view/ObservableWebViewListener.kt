/*
 * Lets a view ask its host to toggle the reader controls.
 */
package com.elvevel.vtreader.view

interface ObservableWebViewListener {
  fun hideshowControls()
}
