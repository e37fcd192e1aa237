package com.galleza.soulmatch.family.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A member of a family as the server describes it; role 1 owner, 2 deputy, 3 elder, 127 member. */
data class FamilyMember(
    @SerializedName("id") val userId: Int,
    @SerializedName("nick") val nick: String,
    @SerializedName("gender") val gender: Int = 1,
    @SerializedName("authentication") val authentication: Int = 0,
    @SerializedName("portrait") val portrait: String = "",
    @SerializedName("birth") val birth: String = "",
    @SerializedName("contribution") val contribution: Int = 0,
    @SerializedName("is_creator") val isCreator: Int = 0,
    @SerializedName("role") val role: Int = 127,
    @SerializedName("is_vip") val isVip: Boolean = false
) : ProguardKeep
