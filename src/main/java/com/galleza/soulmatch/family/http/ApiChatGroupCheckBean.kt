package com.galleza.soulmatch.family.http

import com.galleza.soulmatch.family.bean.FamilyDetailModel
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** The asking user's own family, or null when they belong to none. */
data class ApiChatGroupCheckBean(
    @SerializedName("family") val family: FamilyDetailModel? = null
) : ProguardKeep
