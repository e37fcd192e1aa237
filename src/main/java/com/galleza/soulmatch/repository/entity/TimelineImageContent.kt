/*
 * Parcelable holding the URL of one timeline image, written and read as a single string.
 */
package com.galleza.soulmatch.repository.entity

import android.os.Parcel
import android.os.Parcelable

class TimelineImageContent(
    val url: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // TimelineContent writes each image by calling this method directly, with no marker in
        // between, so this must stay one string to keep that list readable.
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<TimelineImageContent> {
        override fun createFromParcel(source: Parcel): TimelineImageContent {
            // The non-null assertion throws if a null string was written in place of the URL.
            return TimelineImageContent(source.readString()!!)
        }

        override fun newArray(size: Int): kotlin.Array<TimelineImageContent?> {
            return kotlin.arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * CREATOR is also called by TimelineContent's reader for each image in its list.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TimelineImageContent> = ParcelCreator()
    }
}
