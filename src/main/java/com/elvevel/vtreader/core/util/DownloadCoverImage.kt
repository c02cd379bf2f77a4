/*
 * Fetches an image from a URL on a background thread and, when it decodes, writes it as a JPEG to
 * a fixed cover.jpg file in the given directory, putting that file's absolute path into the given
 * Intent under extraName. onPreExecute creates the directory first, doInBackground returns the
 * decoded bitmap or null on any exception, and onPostExecute writes the file only for a non-null
 * bitmap.
 */
package com.elvevel.vtreader.core.util

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

/**
 * Downloads a cover bitmap and writes it as cover.jpg in the directory, storing its path in
 * resultIntent under extraName.
 */
class DownloadCoverImage(val resultIntent: Intent, val extraName: String, val directory: String): AsyncTask<URL, Void?, Bitmap?>() {
    override fun onPreExecute() {
        super.onPreExecute()
        val dir = File(directory)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    override fun doInBackground(vararg params: URL?): Bitmap? {
        var bmp: Bitmap? = null
        // Only the first URL is read; a null URL makes the cast below throw, and the catch turns
        // that into a null result.
        val url: URL? = params[0]
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = url?.openConnection() as HttpURLConnection
            val inputStream = urlConnection.inputStream
            bmp = BitmapFactory.decodeStream(BufferedInputStream(inputStream))
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            urlConnection?.disconnect()
        }
        return bmp
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        if (result != null) {
            /**
             * Save Image
             */
            saveBitmapToStorage(result)
        } else {
            Timber.d("Cannot download Cover FFile")
        }
    }

    /**
     * Saves Bitmap Image to Internal Storage
     */
    private fun saveBitmapToStorage(bitmap: Bitmap): Uri {
        // Each save overwrites any earlier cover.jpg in this directory.
        var imageFile = File(this.directory+"/cover.jpg")

        try {
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }

            if (imageFile.exists()) {
                // The extra is set only when the write finished; on IOException the Intent is left
                // unchanged, yet a Uri is still returned.
                resultIntent.putExtra(extraName, imageFile.absolutePath)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        val uri: Uri = Uri.parse(imageFile.absolutePath)
        Timber.tag("ROMMER").d("Cover File: ${imageFile.absolutePath}")
        return uri
    }
}
