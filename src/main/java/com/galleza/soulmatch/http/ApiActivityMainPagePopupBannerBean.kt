package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName

/** The home screen's popup: whether to show it, and its banner. */
class ApiActivityMainPagePopupBannerBean(
    @SerializedName("need_pop") private val needPop: Boolean = false,
    val banner: ActivityBean = ActivityBean()
) {
    fun needPop() = needPop
}
