package com.elvevel.vtreader.core.util

import android.os.AsyncTask
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

/**
 * Reads a chapter (or any text file) from the local EPUB server off the main thread and hands
 * the text to the callback on the main thread.
 */
class ReadHtmlTask(private val callback: ReadHtmlTaskCallback) : AsyncTask<String, Void, String?>() {

    override fun doInBackground(vararg urls: String): String? {
        return try {
            httpGetText(urls[0])
        } catch (e: Exception) {
            Timber.e(e, "Reading ${urls[0]} failed")
            null
        }
    }

    override fun onPostExecute(result: String?) {
        if (result != null) callback.onSuccess(result) else callback.onFailed()
    }
}

/** The body of an HTTP GET of the URL as UTF-8 text, or null unless the answer is 200 OK; throws if it cannot be read. */
internal fun httpGetText(url: String): String? {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
        return if (connection.responseCode != HttpURLConnection.HTTP_OK) null
        else connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    } finally {
        connection.disconnect()
    }
}
