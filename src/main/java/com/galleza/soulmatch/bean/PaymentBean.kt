package com.galleza.soulmatch.bean

/** A charge package: [gold] coins for [value] fen (600 is ¥6); [desc] is its bonus tag, blank for none. */
data class PaymentBean(val id: Int = 0, val gold: Int = 0, val value: Int = 0, val desc: String? = null)
