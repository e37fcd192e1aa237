/*
 * Holds one blacklisted family member as Gson reads it from JSON, and lets it travel between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel have to keep the
 * same field order and types, because the parcel is read back by position and has no field names.
 */
package com.galleza.soulmatch.family.blacklist

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class FamilyBlackMember(
    @SerializedName("id") val userId: Int,
    @SerializedName("nick") val nick: String,
    @SerializedName("gender") val gender: Int = 1,
    @SerializedName("authentication") val authentication: Int = 0,
    @SerializedName("portrait") val portrait: String = "",
    @SerializedName("birth") val birth: String = "",
    @SerializedName("contribution") val contribution: Int = 0,
    /** 拉黑时间 */
    @SerializedName("black_time") val blackTime: Long = 0L,
) : ProguardKeep, Parcelable {

    /**
     * Only the value 1 counts as authenticated, so the default 0, or any other code, gives false.
     */
    val isAuthentication: Boolean get() = authentication == 1

    /**
     * Writes the fields in declaration order (Int, String, Int, Int, String, String, Int, Long).
     * Any change here must be made in createFromParcel too, or values shift into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(nick)
        parcel.writeInt(gender)
        parcel.writeInt(authentication)
        parcel.writeString(portrait)
        parcel.writeString(birth)
        parcel.writeInt(contribution)
        parcel.writeLong(blackTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FamilyBlackMember> {
        /**
         * Reads the values back positionally, in the order writeToParcel wrote them. The !!
         * assertions match the non-null String properties, so a parcel with a null string at one
         * of those positions throws here.
         */
        override fun createFromParcel(parcel: Parcel): FamilyBlackMember {
            return FamilyBlackMember(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<FamilyBlackMember?> {
            return arrayOfNulls(size)
        }
    }
}
