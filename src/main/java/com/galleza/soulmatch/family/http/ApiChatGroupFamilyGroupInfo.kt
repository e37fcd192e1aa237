package com.galleza.soulmatch.family.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep
import java.io.Serializable

/** A family's group chat as a member enters it, and the least seconds between two of their messages. */
data class ApiChatGroupFamilyGroupInfo(
    @SerializedName("info") val info: GroupInfo? = null,
    @SerializedName("send_interval") val sendInterval: Int? = null
) : ProguardKeep {

    /** The group chat [liveId] of family [familyId]; [first] marks the entry right after creating it. */
    class GroupInfo : Serializable, ProguardKeep {
        @SerializedName("liveid")
        var liveId: Int = 0

        @SerializedName("fid")
        var familyId: Int = 0

        @SerializedName("name")
        var name: String = ""

        @SerializedName("portrait")
        var portrait: String = ""

        var sendInterval: Int = 0
        var first: Boolean = false
    }
}
