package com.galleza.soulmatch.link.bean

import com.google.gson.annotations.SerializedName

/**
 * The user's beauty levels, each 0..1 of its slider. The server keeps them; the call screen's
 * beauty panel edits them and sends them to the video SDK. The defaults are the panel's first-use
 * values (smooth 66 %, white 86 %, pink 100 %, redden 40 %, thin 54 %, enlarge 32 %).
 */
data class UserBeautyConfigBean(
    @SerializedName("enable") var enable: Boolean = true,
    @SerializedName("smooth") var smooth: Float = 0.66f,
    @SerializedName("white") var white: Float = 0.86f,
    @SerializedName("pink") var pink: Float = 1f,
    @SerializedName("redden") var redden: Float = 0.4f,
    @SerializedName("thin") var thin: Float = 0.54f,
    @SerializedName("enlarge") var enlarge: Float = 0.32f
)
