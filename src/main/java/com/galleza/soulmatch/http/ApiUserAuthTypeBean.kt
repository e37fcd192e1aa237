package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A user's real-person verification state: 0 none, 1 verified, 2 under review, other values refused. */
data class ApiUserAuthTypeBean(
    @SerializedName("type") val type: Int? = null
) : ProguardKeep
