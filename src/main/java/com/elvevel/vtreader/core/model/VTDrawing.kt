/*
 * Links the file named by fileName and filePath to a page of a book, located like a bookmark by
 * href, chapterPageIndex and subPageIndex. All eight fields go through the parcel.
 */
package com.elvevel.vtreader.core.model

import android.os.Parcel
import android.os.Parcelable

class VTDrawing() : Parcelable{
    var id: Int = 0
    var vtBookId: Int = 0
    var chapterTitle: String = ""
    var href: String = ""
    var chapterPageIndex: Int = 0
    var subPageIndex: Int = 0
    var fileName: String = ""
    var filePath: String = ""

    /**
     * Mirrors writeToParcel field for field: two ints, two strings, two ints, then the two file
     * strings, so both methods must change together.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        vtBookId = parcel.readInt()
        chapterTitle = parcel.readString()
        href = parcel.readString()
        chapterPageIndex = parcel.readInt()
        subPageIndex = parcel.readInt()
        fileName = parcel.readString()
        filePath = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(vtBookId)
        parcel.writeString(chapterTitle)
        parcel.writeString(href)
        parcel.writeInt(chapterPageIndex)
        parcel.writeInt(subPageIndex)
        parcel.writeString(fileName)
        parcel.writeString(filePath)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VTDrawing> {
        override fun createFromParcel(parcel: Parcel): VTDrawing {
            return VTDrawing(parcel)
        }

        override fun newArray(size: Int): Array<VTDrawing?> {
            return arrayOfNulls(size)
        }
    }
}
