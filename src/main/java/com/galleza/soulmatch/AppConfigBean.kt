/*
 * Gson-mapped app config carrying one boolean switch flag, defaulting to false.
 */
package com.galleza.soulmatch

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

data class AppConfigBean(
    @SerializedName("switch")
    val switch: Boolean = false) : ProguardKeep
