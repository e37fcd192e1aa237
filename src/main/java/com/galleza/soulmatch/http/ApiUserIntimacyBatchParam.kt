/*
 * Serializes a list of integer user ids under the JSON key uids.
 */
package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserIntimacyBatchParam(
    @SerializedName("uids")
    val uids: List<Int>
) : ProguardKeep
