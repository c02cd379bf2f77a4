/*
 * Room converters between java.util.Date and epoch-millisecond Long, with null passed through
 * unchanged in both directions.
 */
package com.elvevel.vtreader.core.db.converters

import androidx.room.TypeConverter

import java.util.Date

class DateConverter {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
