package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName

/** The daily check-in state: days signed in a row ([count]), whether today is signed, and the seven days' rewards. */
class ApiCommonSignStatusBean(
    val count: Int = 0,
    @SerializedName("today_sign") private val todaySign: Boolean = false,
    val setting: List<SignStatus> = emptyList()
) {
    fun todaySign() = todaySign
}

/** One day's reward: its picture, name and amount. */
class SignStatus(val img: String? = null, val title: String = "", val count: Int = 0)

/** The answer of a check-in: the days signed in a row now. */
class ApiCommonSignBean(val count: Int = 0)
