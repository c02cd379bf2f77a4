/*
 * Describes a book in the library and passes it between Android components as a Parcelable. Only
 * id and the four string fields travel through the parcel.
 */
package com.elvevel.vtreader.core.model

import android.os.Parcel
import android.os.Parcelable

import org.readium.r2_streamer.model.publication.EpubPublication

class VTBook(): Parcelable{

    var id: Int = 0
    var bookId: String? = ""
    var title: String? = ""
    var filename: String? = ""
    var filepath: String? = ""
    var bookType: Type = Type.EPUB
    var epubPublication: EpubPublication? = null
    var lastChapterIndex: Int = 0
    var lastPageIndex: Int = 0

    /**
     * Reads fields in the exact order writeToParcel writes them. On the rebuilt copy, bookType,
     * epubPublication and the last chapter and page indexes keep their defaults (EPUB, null, 0,
     * 0).
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        bookId = parcel.readString()
        title = parcel.readString()
        filename = parcel.readString()
        filepath = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(bookId)
        parcel.writeString(title)
        parcel.writeString(filename)
        parcel.writeString(filepath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VTBook> {
        override fun createFromParcel(parcel: Parcel): VTBook {
            return VTBook(parcel)
        }

        override fun newArray(size: Int): Array<VTBook?> {
            return arrayOfNulls(size)
        }
    }
}
