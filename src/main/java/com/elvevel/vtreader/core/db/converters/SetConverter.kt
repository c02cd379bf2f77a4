package com.elvevel.vtreader.core.db.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a set of strings as a JSON array.
 */
class SetConverter {

    @TypeConverter
    fun fromSet(set: Set<String>?): String? = set?.let { Gson().toJson(it) }

    @TypeConverter
    fun toSet(value: String?): Set<String>? =
        value?.let { Gson().fromJson<Set<String>>(it, object : TypeToken<LinkedHashSet<String>>() {}.type) }
}
