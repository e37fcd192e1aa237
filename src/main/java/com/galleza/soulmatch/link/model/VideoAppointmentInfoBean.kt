/*
 * A date offer that Gson reads. It crosses screens as a Parcelable by writing its whole Gson JSON
 * as one string and reading it back, so every field must stay Gson-serialisable. The id, uid and
 * orderId members all read userId, not appointmentId.
 */
package com.galleza.soulmatch.link.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.common.plugin.model.UserModel

/** A date on offer in the hall: [userId]'s video, cover and price per minute. Handed between screens as its JSON. */
class VideoAppointmentInfoBean : Parcelable {
    @SerializedName("id")
    var appointmentId = 0

    @SerializedName("uid")
    var userId = 0

    @SerializedName("video_url")
    var videoUrl = ""

    @SerializedName("cover")
    var cover = ""

    @SerializedName("price")
    var price = 0

    @SerializedName("title")
    var title = ""

    @SerializedName("type")
    var type = 0

    @SerializedName("user")
    var user: UserModel? = null

    /** The user who offers the date, under the names the screens read. */
    val id: Int get() = userId
    val uid: Int get() = userId

    fun orderId(): Int = userId

    /**
     * Two offers are equal only when both appointmentId and userId match; the other fields are
     * ignored.
     */
    override fun equals(other: Any?): Boolean =
        other is VideoAppointmentInfoBean && other.appointmentId == appointmentId && other.userId == userId

    /**
     * Mixes the same two fields as equals, e.g. appointmentId 2 and userId 7 give 31*2+7 = 69.
     */
    override fun hashCode(): Int = 31 * appointmentId + userId

    /**
     * Writes exactly one string, which createFromParcel must read back as the only value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(gson.toJson(this))

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Shared by writeToParcel and createFromParcel so both sides use the same field mapping.
         */
        private val gson = Gson()

        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoAppointmentInfoBean> {
            override fun createFromParcel(source: Parcel): VideoAppointmentInfoBean =
                gson.fromJson(source.readString(), VideoAppointmentInfoBean::class.java)

            override fun newArray(size: Int): Array<VideoAppointmentInfoBean?> = arrayOfNulls(size)
        }
    }
}
