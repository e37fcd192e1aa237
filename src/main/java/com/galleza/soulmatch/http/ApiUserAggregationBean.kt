/*
 * Maps a JSON user summary (distance, like, voice signature, share card, family and two display
 * flags) with Gson. Every parameter has a default, so Kotlin also generates a no-argument
 * constructor.
 */
package com.galleza.soulmatch.http

import com.galleza.soulmatch.family.bean.FamilyDetailModel
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserAggregationBean(
    @SerializedName("distance")
    val distance: Float? = null,
    @SerializedName("like")
    val like: UserLikeBean? = null,
    @SerializedName("voice_signature")
    val signature: UserSignatureBean? = null,
    //分享卡片数据
    @SerializedName("share")
    val share: UserShareBean? = null,
    //家族信息
    @SerializedName("family")
    val family: FamilyDetailModel? = null,
    @SerializedName("show_level_info")
    val showLevel: Int = 1,
    //显示谁送了我什么
    @SerializedName("show_gift_info")
    val showGift: Int = 1
) : ProguardKeep {
    /**
     * Only the exact value 1, which is also the default, shows the gift info. A value of 0 or any
     * other number hides it.
     */
    fun canShowGiftInfo() : Boolean {
        return showGift == 1
    }

    fun canShowLevelInfo() : Boolean {
        return showLevel == 1
    }
}
