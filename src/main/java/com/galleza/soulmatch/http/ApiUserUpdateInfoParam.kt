package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A profile update: only the fields given (non-null) are sent and changed. */
data class ApiUserUpdateInfoParam(
    @SerializedName("nick") val nick: String? = null,
    @SerializedName("portrait") val portrait: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("birth") val birth: String? = null,
    @SerializedName("gender") val gender: Int? = null,
    @SerializedName("emotion") val emotionNode: String? = null,
    @SerializedName("height") val heightInfo: String? = null,
    @SerializedName("job") val jobInfo: String? = null,
    @SerializedName("sign") val sign: String? = null,
    /** The invite code, if any. */
    @SerializedName("code") val code: String? = null
) : ProguardKeep
