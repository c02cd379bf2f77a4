package com.elvevel.vtreader.core.model

import java.util.Date

/**
 * TypeConverter to convert Date to Timestamp and vice versa
 */
class DateConverter {
    /**
     * Null passes through so a missing date stays missing rather than becoming the epoch.
     */
    fun fromTimestamp(value: Long?): Date? {
        return if (value == null) null else Date(value)
    }

    /**
     * Milliseconds since the epoch, the same unit fromTimestamp() expects.
     */
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
