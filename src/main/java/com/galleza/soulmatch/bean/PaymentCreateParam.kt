package com.galleza.soulmatch.bean

/** The body of a new pay order for package [productId] paid through [manner] ("weixin" or "alipay"). */
data class PaymentCreateParam(
    val uid: Int,
    val productId: Int,
    val manner: String,
    val isApp: String,
    val openId: String,
    val extra: String
)
