/*
 * Callback that receives an image reference so the image can be viewed.
 */
package com.elvevel.vtreader.core.view.reader

interface ReaderImageViewerListener {
   fun getImageUrl(image: String)
}
