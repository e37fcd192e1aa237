package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName

/** The price of a call with a user: [items] lists the cost per minute by call type (1 is video). */
class ApiLinkFinancialBean(
    @SerializedName("show_cost") private val showCost: Boolean = true,
    @SerializedName("items") val items: List<Item>? = null
) {
    class Item(
        @SerializedName("type") val type: Int = 0,
        @SerializedName("cost") val cost: Int = 0
    )

    /** Whether the callee is shown the price at all. */
    fun showCost() = showCost
}
