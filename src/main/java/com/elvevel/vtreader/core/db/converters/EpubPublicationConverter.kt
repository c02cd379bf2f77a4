package com.elvevel.vtreader.core.db.converters

import androidx.room.TypeConverter
import com.elvevel.vtreader.core.model.EpubPublicationTypeConverter
import org.readium.r2_streamer.model.publication.EpubPublication

/**
 * Stores a publication as its JSON text (the same form EpubPublicationTypeConverter writes).
 */
class EpubPublicationConverter {

    @TypeConverter
    fun fromPublication(publication: EpubPublication?): String? =
        EpubPublicationTypeConverter().toString(publication)

    @TypeConverter
    fun toPublication(value: String?): EpubPublication? =
        EpubPublicationTypeConverter().toEpubPublication(value)
}
