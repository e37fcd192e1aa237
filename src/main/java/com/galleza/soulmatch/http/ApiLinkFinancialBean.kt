package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName

/** The price of a call with a user: [items] lists the cost per minute by call type (1 is video, 0 voice). */
class ApiLinkFinancialBean(
    @SerializedName("show_cost") private val showCost: Boolean = true,
    @SerializedName("items") val items: List<ApiLinkFinancialItemBean> = emptyList()
) {

    /** Whether the callee is shown the price at all. */
    fun showCost() = showCost
}

/** One call type's row: its [name], whether the user takes such calls ([enable] 1) and its [cost] per minute. */
class ApiLinkFinancialItemBean(
    @SerializedName("type") val type: Int = 0,
    @SerializedName("cost") val cost: Int = 0,
    @SerializedName("enable") val enable: Int = 1,
    @SerializedName("name") val name: String = ""
)
