package com.elvevel.vtreader.core.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

/**
 * Implementation of Parcelable class for Highlight to pass data through Intent
 * @property id Highlight ID.
 * @property bookId VTBook ID.
 * @property content the highlight content
 * @property chapterIndex Chapter index of the highlight
 * @property chapterTitle Chapter Title to display on showing the highlight
 * @property href Hyper reference of the chapter
 * @property type Content type
 * @property start Start index of the highlight
 * @property end End index of the highlight
 * @property rangy Serialized string to display highlight
 * @property note Note for the highlight
 * @property dateCreated Creation date of the Highlight object
 */
class HighlightData() : Parcelable {
    /**
     * Every String field must be non-null when written, because the parcel constructor asserts
     * non-null with !!.
     */
    var content: String = ""
    var type: String = ""
    var chapterTitle: String = ""
    var href: String = ""
    var rangy: String = ""
    var note: String = ""
    var id: Int = 0
    var bookId: Int = 0
    var chapterIndex: Int = 0
    var start: Int = 0
    var end: Int = 0
    var dateCreated: Date? = null

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or values land in the
     * wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        bookId = parcel.readInt()
        content = parcel.readString()!!
        type = parcel.readString()!!
        chapterIndex = parcel.readInt()
        chapterTitle = parcel.readString()!!
        href = parcel.readString()!!
        start = parcel.readInt()
        end = parcel.readInt()
        rangy = parcel.readString()!!
        note = parcel.readString()!!
        // A null date was written as 0, so it comes back as the epoch, not null.
        dateCreated = Date(parcel.readLong())
    }

    /**
     * Any field added here must also be read at the same position in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeInt(id)
        parcel?.writeInt(bookId)
        parcel?.writeString(content)
        parcel?.writeString(type)
        parcel?.writeInt(chapterIndex)
        parcel?.writeString(chapterTitle)
        parcel?.writeString(href)
        parcel?.writeInt(start)
        parcel?.writeInt(end)
        parcel?.writeString(rangy)
        parcel?.writeString(note)
        parcel?.writeLong(dateCreated?.time ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up a static field with that name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<HighlightData> {
        override fun createFromParcel(parcel: Parcel): HighlightData {
            return HighlightData(parcel)
        }

        override fun newArray(size: Int): Array<HighlightData?> {
            return arrayOfNulls(size)
        }
    }
}
