/*
 * The video is made Parcelable by writing url, cover and duration in that order. createFromParcel
 * must read them back in the same order.
 */
package com.galleza.soulmatch.repository.entity

import android.os.Parcel
import android.os.Parcelable

/** A post's video: where it is, its cover picture and its length in seconds. */
class TimelineVideoContent(val url: String = "", val cover: String = "", val duration: Int = 0) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(cover)
        parcel.writeInt(duration)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TimelineVideoContent> {
            override fun createFromParcel(source: Parcel) =
                TimelineVideoContent(source.readString().orEmpty(), source.readString().orEmpty(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<TimelineVideoContent>(size)
        }
    }
}
