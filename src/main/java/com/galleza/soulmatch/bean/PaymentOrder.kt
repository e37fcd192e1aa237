package com.galleza.soulmatch.bean

import com.cynorex.network.ApiResult

/**
 * A created pay order: [order] is its id; Alipay pays with the signed [sign_date], WeChat with the prepay fields
 * ([partnerid], [prepayid], [noncestr], [timestamp], [sign]).
 */
class PaymentOrder : ApiResult<Any>() {
    val order: String = ""
    val sign_date: String = ""
    val partnerid: String = ""
    val prepayid: String = ""
    val noncestr: String = ""
    val timestamp: String = ""
    val sign: String = ""
}
