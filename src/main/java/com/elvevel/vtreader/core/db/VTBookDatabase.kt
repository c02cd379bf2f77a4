/*
 * Declares the Room database with six entity tables at schema version 1, registers the type
 * converters for dates, sets and EpubPublication values, and exposes one DAO per accessor.
 */
package com.elvevel.vtreader.core.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.elvevel.vtreader.core.db.converters.DateConverter
import com.elvevel.vtreader.core.db.converters.EpubPublicationConverter
import com.elvevel.vtreader.core.db.converters.SetConverter
import com.elvevel.vtreader.core.model.HighlightData
import com.elvevel.vtreader.core.model.PdfBook
import com.elvevel.vtreader.core.model.PdfBookmark
import com.elvevel.vtreader.core.model.VTBook
import com.elvevel.vtreader.core.model.VTBookmark
import com.elvevel.vtreader.core.model.VTDrawing

/**
 * In Room, any change to these entities' schema needs a higher version number plus a migration or
 * a destructive fallback.
 */
@Database(
    entities = [VTBook::class, PdfBook::class, PdfBookmark::class, HighlightData::class, VTDrawing::class, VTBookmark::class],
    version = 1
)
/**
 * These converters apply to every entity and DAO in this database.
 */
@TypeConverters(DateConverter::class, SetConverter::class, EpubPublicationConverter::class)
abstract class VTBookDatabase : RoomDatabase() {
    abstract fun vtBookModel(): VTBookDao

    abstract fun pdfBookModel(): PdfBookDao

    abstract fun pdfBookmarkModel(): PdfBookmarkDao

    abstract fun vtHighlightModel(): VTHighlightDao

    abstract fun vtDrawingModel(): VTDrawingDao

    abstract fun vtBookmarkModel(): VTBookmarkDao
}
