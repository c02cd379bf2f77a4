package com.elvevel.vtreader.core.parse

import android.os.AsyncTask
import com.elvevel.vtreader.core.util.httpGetText
import com.google.gson.Gson
import org.readium.r2_streamer.model.publication.EpubPublication
import timber.log.Timber

/**
 * Fetches the EPUB server's manifest (the publication as JSON) off the main thread and parses it
 * into an EpubPublication; the callback runs on the main thread.
 */
class ManifestTask(private val callback: ManifestParsingCallBack) : AsyncTask<String, Void, EpubPublication?>() {

    override fun onPreExecute() {
        callback.onStartPublicationParsing()
    }

    override fun doInBackground(vararg urls: String): EpubPublication? {
        return try {
            httpGetText(urls[0])?.let { Gson().fromJson(it, EpubPublication::class.java) }
        } catch (e: Exception) {
            Timber.e(e, "Reading the manifest ${urls[0]} failed")
            null
        }
    }

    override fun onPostExecute(publication: EpubPublication?) {
        if (publication != null) callback.onFinishPublicationParsing(publication)
        else callback.onErrorPublicationParsing()
    }
}
