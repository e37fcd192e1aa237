/*
 * Maps one batch entry: uid becomes userId, value stays a string, and value_num carries an integer
 * alongside it.
 */
package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserIntimacyBatchItemBean(
    @SerializedName("uid")
    val userId: Int,
    val value: String,
    @SerializedName("value_num")
    val valueNum: Int
) : ProguardKeep
