package com.galleza.soulmatch.family.blacklist

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A page of a family's blacklist, and whether more follow it. */
class FamilyBlackListBean(
    @SerializedName("list") val list: List<FamilyBlackMember>? = null,
    @SerializedName("has_more") private val more: Boolean = false
) : ProguardKeep {
    fun hasMore(): Boolean = more
}
