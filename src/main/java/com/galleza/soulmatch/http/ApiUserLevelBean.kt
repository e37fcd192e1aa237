package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A user's level. */
data class ApiUserLevelBean(
    @SerializedName("level") val level: Int = 0
) : ProguardKeep

/** A user's progress within the level: experience gained and needed for the next one. */
data class ApiUserLevelExtraBean(
    @SerializedName("exp") val exp: Int = 0,
    @SerializedName("next_exp") val nextExp: Int = 0
) : ProguardKeep
