package com.galleza.soulmatch.bean

import com.cynorex.network.ApiResult

/** The charge packages on offer, and whether this user has charged before (the first charge has its own bonus). */
class PaymentListBean : ApiResult<Any>() {
    val balance: Balance = Balance()
    val payments: List<PaymentBean> = emptyList()

    data class Balance(val haveCharged: Boolean = false)
}
