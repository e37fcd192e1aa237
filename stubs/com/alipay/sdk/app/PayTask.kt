// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), not served by the registries; no payment is made: every pay answers "failed" (unpaid).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
    /** Alipay's answer text for [orderInfo]: always resultStatus 4000, nothing was paid. */
    fun pay(orderInfo: String, showLoading: Boolean): String? =
        "resultStatus={4000};result={};memo={支付服务不可用}"
}
