/*
 * Turns an EpubPublication into Gson JSON text and back, mapping null to null both ways.
 */
package com.elvevel.vtreader.core.model

import com.google.gson.Gson

import org.json.JSONObject
import org.readium.r2_streamer.model.publication.EpubPublication

class EpubPublicationTypeConverter {
    fun toString(publication: EpubPublication?): String? {
        return if (publication == null) null
        else Gson().toJson(publication)
    }

    fun toEpubPublication(value: String?): EpubPublication? {
        // Blank text also gives null; JSONObject throws on malformed text before Gson builds the
        // object.
        return if (value == null || value.isBlank()) null
        else Gson().fromJson(JSONObject(value).toString(), EpubPublication::class.java)
    }
}
