/*
 * Wraps the payment server calls: fetching the product list, creating one-off orders, creating
 * subscriptions and reporting payment results, each sent through RetrofitManager.request with a
 * success lambda and a failure lambda. A nonzero errorCode or a failed request shows a toast with
 * the server message or a fixed fallback text, and the caller's callback is then not invoked. The
 * object holds no state; the user id and WeChat app id are read at call time.
 */
package com.galleza.soulmatch.financial

import com.galleza.soulmatch.bean.PaymentCreateParam
import com.galleza.soulmatch.bean.PaymentListBean
import com.galleza.soulmatch.bean.PaymentOrder
import com.galleza.soulmatch.bean.SubscribeBean
import com.galleza.soulmatch.bean.SubscribeParam
import com.cynorex.network.RetrofitManager
import com.quavatro.ingkee.base.utils.digest.Hex
import com.quavatro.ingkee.mechanism.thirdpart.weixin.WXAccount
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.GlobalContext
import common.core.app.base.utils.rsa.RsaUtils
import com.galleza.common.util.UserManager
import common.data.remote.payment.PaymentService

object ChargeUtils {

    fun getPaymentList(call: ((PaymentListBean) -> Unit)) {
        RetrofitManager.request(PaymentService::class.java, { it.getPaymentList() }, {
            // An errorCode of 0 is treated as success; a null or blank errorMsg falls back to the
            // fixed text.
            if (it.errorCode != 0) {
                val errorMsg = it.errorMsg
                ToastUtils.show(if (errorMsg.isNullOrBlank()) "拉取档位信息失败" else errorMsg)
            } else {
                call.invoke(it)
            }
        }, {
            ToastUtils.show(it.errorMsg ?: "拉取档位信息失败")
        })
    }

    fun createPaymentOrder(productId: Int, manner: String,
                            call: ((PaymentOrder) -> Unit)) {
        // The fourth field is "1" only when manner is exactly "weixin" and empty for every other
        // channel; the id field is 0 and the last two strings are empty.
        val createParam = PaymentCreateParam(0, productId, manner,
                                            if ("weixin" == manner) "1" else "", "", "")
        RetrofitManager.request(PaymentService::class.java, { it.createOrder(createParam) }, {
            if (it.errorCode != 0) {
                val errorMsg = it.errorMsg
                ToastUtils.show(if (errorMsg.isNullOrBlank()) "创建支付订单失败" else errorMsg)
            } else {
                call.invoke(it)
            }
        }, {
            ToastUtils.show(it.errorMsg ?: "创建支付订单失败")
        })
    }

    fun createSubscribe(
        productId: Int,
        manner: String,
        call: ((SubscribeBean) -> Unit)
    ) {
        // openId is empty for "alipay" and the WeChat app id for any other channel; autoPay is "Y"
        // in both branches.
        val createParam =
            SubscribeParam(
                uid = UserManager.ins().getUid(),
                productId = productId,
                channel = manner,
                openId = if ("alipay" == manner) "" else WXAccount.getWxAppId(),
                autoPay = if ("alipay" == manner) "Y" else "Y"
            )
        RetrofitManager.request(PaymentService::class.java, { it.subscribe(createParam) }, {
            if (it.errorCode != 0) {
                val errorMsg = it.errorMsg
                ToastUtils.show(if (errorMsg.isNullOrBlank()) "创建订阅订单失败" else errorMsg)
            } else {
                // A success response with null data shows no toast and never calls the callback.
                it.data?.let { bean ->
                    call.invoke(bean)
                }
            }
        }, {
            ToastUtils.show(it.errorMsg ?: "创建订阅订单失败")
        })
    }

    fun reportPayResult(order: String, status: String, result: String) {
        // Only a failure handler is passed, so the response is ignored. The order id is
        // RSA-encrypted first, and the status gets a prefix, so "1" is sent as "status_1".
        RetrofitManager.request(PaymentService::class.java,
            { it.reportResult(encrypt(order), "status_$status", result) },
            failed = {
                ToastUtils.show("上报支付结果失败")
            })
    }

    // RSA-encrypts the order id with the bundled public key and returns it hex encoded
    private fun encrypt(orderId: String): String {
        val context = GlobalContext.getAppContext()
        // The key file is opened and parsed again on every encrypt call.
        val inputStream = context.resources.assets.open("rsa_public_key.pem")
        val publicKey = RsaUtils.getPublicKey(inputStream)
        // Kotlin's toByteArray encodes the order id as UTF-8.
        val toByteArray = orderId.toByteArray()
        return Hex.encodeHexString(RsaUtils.encrypt(toByteArray, publicKey))
    }
}
