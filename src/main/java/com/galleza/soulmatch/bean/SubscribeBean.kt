package com.galleza.soulmatch.bean

/**
 * A created subscription [signId]: Alipay signs it at [uri]; WeChat through its contract page with [appId], [mchId],
 * [nonce] and [entrustId].
 */
data class SubscribeBean(
    val signId: String = "",
    val uri: String? = null,
    val appId: String = "",
    val mchId: String = "",
    val nonce: String = "",
    val entrustId: String? = null
)
