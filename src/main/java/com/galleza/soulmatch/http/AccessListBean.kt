package com.galleza.soulmatch.http

import com.galleza.soulmatch.bean.UserAccessBean
import com.google.gson.annotations.SerializedName

/** A page of a profile's visitors, and whether more follow. */
class AccessListBean(
    @SerializedName("access_list")
    val accessList: List<UserAccessBean>? = null,
    @SerializedName("has_more")
    private val more: Boolean = false
) {
    fun hasMore(): Boolean = more
}
