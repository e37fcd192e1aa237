/*
 * Only the paths cross the parcel, as one string list, and Items are rebuilt from them when it is
 * read.
 */
package com.quavatro.ingkee.common.widget.gallery

import android.os.Parcel
import android.os.Parcelable

/** The pictures picked in the gallery ([selectList], each by its local path [Item.picUrl]). */
class GalleryResultParam(val selectList: List<Item>) : Parcelable {
    class Item(val picUrl: String)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeStringList(selectList.map { it.picUrl })

    companion object CREATOR : Parcelable.Creator<GalleryResultParam> {
        override fun createFromParcel(source: Parcel) =
            GalleryResultParam(ArrayList<String>().also { source.readStringList(it) }.map { Item(it) })

        // Used by Parcelable arrays; the slots start out null.
        override fun newArray(size: Int) = arrayOfNulls<GalleryResultParam>(size)
    }
}
