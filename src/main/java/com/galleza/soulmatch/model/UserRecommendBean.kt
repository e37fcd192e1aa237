package com.galleza.soulmatch.model

import com.google.gson.annotations.SerializedName

/** A recommended user of the discover list; [token] and [expr] tag the item in the recommendation reports. */
data class UserRecommendBean(
    val id: Int = 0,
    val gender: Int = 0,
    val nick: String = "",
    val portrait: String = "",
    val age: Int = 0,
    val location: String = "",
    val description: String = "",
    @SerializedName("is_online") val isOnline: Boolean = false,
    var token: String = "",
    var expr: String = ""
)
