/*
 * Maps the JSON key adult_birth to the string field adultBirth.
 */
package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserDefaultAdultBirthBean(
    @SerializedName("adult_birth")
    val adultBirth: String
) : ProguardKeep
