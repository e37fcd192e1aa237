/*
 * Maps dm_error and error_msg to errorCode and errorMsg, plus a data list of
 * ApiUserIntimacyBatchItemBean entries.
 */
package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserIntimacyBatchBean(
    @SerializedName("dm_error")
    val errorCode: Int,
    @SerializedName("error_msg")
    val errorMsg: String,
    val data: List<ApiUserIntimacyBatchItemBean>
) : ProguardKeep
