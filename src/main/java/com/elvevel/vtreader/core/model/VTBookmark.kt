/*
 * Stores a bookmark position in a book, keyed by vtBookId, chapter href and page indexes, and
 * parcels all six of its fields.
 */
package com.elvevel.vtreader.core.model

import android.os.Parcel
import android.os.Parcelable

class VTBookmark() : Parcelable{

    var id: Int = 0
    var vtBookId: Int = 0
    var chapterTitle: String = ""
    var href: String = ""
    var chapterPageIndex: Int = 0
    var subPageIndex: Int = 0

    /**
     * Reads the six fields in the same order writeToParcel writes them; changing either order, or
     * adding a field to only one side, shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        vtBookId = parcel.readInt()
        chapterTitle = parcel.readString()
        href = parcel.readString()
        chapterPageIndex = parcel.readInt()
        subPageIndex = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(vtBookId)
        parcel.writeString(chapterTitle)
        parcel.writeString(href)
        parcel.writeInt(chapterPageIndex)
        parcel.writeInt(subPageIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VTBookmark> {
        override fun createFromParcel(parcel: Parcel): VTBookmark {
            return VTBookmark(parcel)
        }

        /**
         * Returns an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<VTBookmark?> {
            return arrayOfNulls(size)
        }
    }
}
