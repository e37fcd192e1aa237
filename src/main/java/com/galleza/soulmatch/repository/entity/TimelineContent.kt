/*
 * Parcelable value type for a timeline post's content: an optional image list, an optional video,
 * a type and a text. writeToParcel writes the fields in a fixed order, and ParcelCreator reads
 * them back in that same order, so the two must change together.
 */
package com.galleza.soulmatch.repository.entity

import android.os.Parcel
import android.os.Parcelable

class TimelineContent(
    val images: List<TimelineImageContent>? = emptyList(),
    val video: TimelineVideoContent? = TimelineVideoContent(),
    val type: Int = 0,
    val text: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag comes before each nullable field; for example, two images, no video,
        // type 3 and text "hi" write 1, 2, image, image, 0, 3, "hi".
        if (images != null) {
            parcel.writeInt(1)
            parcel.writeInt(images.size)
            // Images are written with no separators and read back with
            // TimelineImageContent.CREATOR, so the image format must match on both sides.
            images.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        if (video != null) {
            parcel.writeInt(1)
            // The video has the same contract with TimelineVideoContent.CREATOR.
            video.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(type)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<TimelineContent> {
        override fun createFromParcel(source: Parcel): TimelineContent {
            // A flag of 0 gives null, not the empty-list or default-video values the constructor
            // uses as defaults.
            val hasImages = source.readInt() != 0
            val images: List<TimelineImageContent>? = if (hasImages) {
                val size = source.readInt()
                // The ArrayList is given the written count as its capacity, and exactly that many
                // images are read.
                val mutableImages = ArrayList<TimelineImageContent>(size)
                repeat(size) {
                    val image = TimelineImageContent.CREATOR.createFromParcel(source)
                    mutableImages.add(image)
                }
                mutableImages
            } else {
                null
            }
            val hasVideo = source.readInt() != 0
            val video: TimelineVideoContent? = if (hasVideo) {
                TimelineVideoContent.CREATOR.createFromParcel(source)
            } else {
                null
            }
            val type = source.readInt()
            // The non-null assertion throws if the text was written as null.
            val text = source.readString()!!
            return TimelineContent(images, video, type, text)
        }

        override fun newArray(size: Int): kotlin.Array<TimelineContent?> {
            return kotlin.arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is how Android's Parcelable lookup
         * finds it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TimelineContent> = ParcelCreator()
    }
}
