/*
 * Renders the first page of a PDF, read through a content URI, into a new bitmap, or returns null
 * if any step throws. The Pdfium document is closed in every case.
 */
package com.elvevel.vtreader.pdf

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore

class PdfUtil {
  companion object {

    @JvmStatic
    fun renderFirstPage(uri: Uri, context: Context): Bitmap? {
      var bitmap: Bitmap? = null
      val pdfiumCore = PdfiumCore(context)
      var doc: PdfDocument? = null
      try {
        doc = pdfiumCore.newDocument(context.contentResolver.openFileDescriptor(uri, "r"))
        pdfiumCore.openPage(doc, 0)
        val width = pdfiumCore.getPageWidthPoint(doc, 0)
        val height = pdfiumCore.getPageHeightPoint(doc, 0)
        // Page size in points is used directly as pixels, so a 612 by 792 point page gives a 612
        // by 792 bitmap.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Draws page 0 from origin (0, 0) across the whole bitmap, which is why openPage has to
        // run first.
        pdfiumCore.renderPageBitmap(doc, bitmap, 0, 0, 0, width, height)
      } catch (e: Exception) {
        e.printStackTrace()
        // A page that could not be rendered gives no bitmap.
        bitmap = null
      } finally {
        // Closed whether or not an earlier step threw.
        if (doc != null) pdfiumCore.closeDocument(doc)
      }
      return bitmap
    }

  }
}
