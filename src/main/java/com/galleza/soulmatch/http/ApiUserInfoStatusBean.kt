/*
 * Maps three JSON booleans: required_complete, all_complete and gender_status. The last one keeps
 * its snake-case key as the Kotlin property name.
 */
package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserInfoStatusBean(
    @SerializedName("required_complete")
    val requiredComplete: Boolean,
    @SerializedName("all_complete")
    val allComplete: Boolean,
    @SerializedName("gender_status")
    val gender_status: Boolean
) : ProguardKeep
