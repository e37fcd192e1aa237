/*
 * Maps a JSON total count and a rank list of CavalierBean items.
 */
package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserCavalierBean(
    @SerializedName("total")
    val total: Int,
    @SerializedName("rank")
    val rank: List<CavalierBean> = emptyList()
) : ProguardKeep
