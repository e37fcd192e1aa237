package com.galleza.soulmatch.bean

import com.google.gson.annotations.SerializedName

/** One visitor of a profile: who, how many times, and when last ("yyyy-MM-dd HH:mm"). */
class UserAccessBean(
    @SerializedName("user")
    val user: AccessUser = AccessUser(),
    @SerializedName("times")
    val times: Int = 0,
    @SerializedName("last_access_time")
    val lastAccessTime: String = ""
)

/** A visitor or a liker as the lists show them. */
class AccessUser(
    @SerializedName("id")
    val userId: Int = 0,
    @SerializedName("nick")
    val nick: String = "",
    @SerializedName("portrait")
    val portrait: String = "",
    @SerializedName("gender")
    val gender: Int = 0,
    @SerializedName("birth")
    val birth: String = "",
    @SerializedName("isVip")
    private val vip: Boolean = false,
    @SerializedName("authentication")
    private val authentication: Int = 0
) {
    /** The user's id, as the liked list names it. */
    val id: Int get() = userId

    fun isVip(): Boolean = vip

    /** Real-person verified: [authentication] is 1. */
    fun isAuthentication(): Boolean = authentication == 1
}
