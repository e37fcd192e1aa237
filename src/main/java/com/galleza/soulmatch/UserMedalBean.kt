/*
 * Gson fills userId and hasCard from the JSON keys uid and has_card.
 */
package com.galleza.soulmatch

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class UserMedalBean(
    @SerializedName("uid") val userId: Int,
    @SerializedName("has_card") val hasCard: Boolean,
) : ProguardKeep
