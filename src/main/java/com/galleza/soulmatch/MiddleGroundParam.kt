package com.galleza.soulmatch

import android.os.Parcel
import android.os.Parcelable

/**
 * Where a recommended item was opened: the list's scene, the item, its position, how it was reached and the item's
 * report tags. Handed to the opened screen as an Intent extra, which reports it with [MiddleGroundReporter].
 */
class MiddleGroundParam(
    val sceneId: String,
    val itemId: String,
    val position: Int,
    val behaviorValue: String,
    val token: String,
    val expr: String
) : Parcelable {

    constructor(sceneId: String, itemId: String, position: Int, token: String, expr: String) :
        this(sceneId, itemId, position, "", token, expr)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sceneId)
        dest.writeString(itemId)
        dest.writeInt(position)
        dest.writeString(behaviorValue)
        dest.writeString(token)
        dest.writeString(expr)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MiddleGroundParam> {
        override fun createFromParcel(source: Parcel) = MiddleGroundParam(
            source.readString().orEmpty(), source.readString().orEmpty(), source.readInt(),
            source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty()
        )

        override fun newArray(size: Int) = arrayOfNulls<MiddleGroundParam>(size)
    }
}
