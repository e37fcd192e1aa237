package com.galleza.soulmatch.bean

/** The body of a new auto-renew subscription to package [productId] through [channel] ("weixin" or "alipay"). */
data class SubscribeParam(
    val uid: Int,
    val productId: Int,
    val channel: String,
    val openId: String,
    val autoPay: String
)
