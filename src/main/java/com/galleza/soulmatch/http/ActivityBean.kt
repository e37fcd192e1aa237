package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName

/** A promotion banner: its picture, where a tap goes (a web page or an app link), and whether it may be closed. */
class ActivityBean(
    val pic: String? = null,
    @SerializedName("jump_url") val jumpUrl: String? = null,
    @SerializedName("can_close") private val canClose: Boolean = true
) {
    fun canClose() = canClose
}
