/*
 * Starts Alipay and WeChat one-time payments and subscriptions for a chosen PaymentBean. Each
 * entry method checks that the client app is installed (for WeChat, also that its API level is at
 * least 0x22000001); if not, it shows a toast and returns false. Otherwise it asks ChargeUtils to
 * create an order or subscription on the server and starts the third-party flow in that callback.
 * Results arrive later: from PayTask on an IO coroutine, from the static
 * WXPayEntryActivity.resultListener, or from the AlipaySubRoute callback. Successes are reported
 * to JLComponent and ChargeUtils, and every outcome reaching a handler is mapped to 1 success, 2
 * failed or 3 canceled.
 */
package com.galleza.soulmatch.user.charge

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.app.PayTask
import com.galleza.deep.wxapi.WXPayEntryActivity
import com.galleza.soulmatch.JLComponent
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.bean.PaymentBean
import com.galleza.soulmatch.financial.ChargeUtils
import com.galleza.soulmatch.util.isAppInstalled
import com.galleza.soulmatch.util.toJson2
import com.galleza.soulmatch.wrapLog
import com.quavatro.ingkee.mechanism.thirdpart.weixin.WXAccount
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.Logger2
import infra.feature.common.alipay.OrderSigner
import infra.feature.common.alipay.PayResult
import com.galleza.common.util.bindLifecycle
import app.deeplink.AlipaySubRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserChargeModel : BaseViewModel() {
    companion object {
        const val TYPE_WECHAT = 1
        const val TYPE_ALIPAY = 2

        const val PAY_WECHAT = "weixin"
        const val PAY_ALIPAY = "alipay"

        /**
         * The subscription type constants equal the one-time constants, so one stored type value
         * selects the channel for both kinds of flow.
         */
        const val TYPE_WECHAT_SUBSCRIBE = TYPE_WECHAT
        const val TYPE_ALIPAY_SUBSCRIBE = TYPE_ALIPAY
    }
    val type by lazy { MutableLiveData<Int>(TYPE_WECHAT) }
    val select by lazy { MutableLiveData<Int>(0) }
    val list = mutableListOf<PaymentBean>()
    var haveCharged = false
    /**
     * Created on first use with the application context, registered under the same app id, and
     * then shared by both WeChat methods.
     */
    private val iwxapi by lazy {
        WXAPIFactory.createWXAPI(GlobalContext.getAppContext(), WXAccount.getAppId()).also {
            it.registerApp(WXAccount.getAppId())
        }
    }

    fun chargeWithAlipay(act: FragmentActivity, data: PaymentBean, handler: ((statusCode: Int, statusRaw:String, message: String)->Unit)?=null): Boolean {
        val appContext = GlobalContext.getAppContext()
        // The check uses the Alipay package name; on failure no server order is created and the
        // caller gets false.
        if (!appContext.isAppInstalled("com.eg.android.AlipayGphone")){
            ToastUtils.b("你当前还未安装支付宝客户端")
            return false
        }
        ChargeUtils.createPaymentOrder(data.id, PAY_ALIPAY) {order ->
            Logger2.d(wrapLog("支付宝充值:${order.order}"))
            // PayTask.pay blocks until the Alipay client returns, so signing and paying run on
            // Dispatchers.IO and only the result handling moves back to Main.
            GlobalScope.launch(Dispatchers.IO) {
                // Any exception from signing or paying turns into null; the Main block then does
                // nothing, so the handler is not called for that attempt.
                val payResult = try {
                    val sign = OrderSigner.instance.sign(order.sign_date)
                    // A null pay result string is replaced by an empty string before being parsed
                    // into PayResult.
                    PayResult(PayTask(act).pay(sign, true) ?: "")
                } catch (e: Exception) {
                    null
                }

                //回到主线程
                GlobalScope.launch(Dispatchers.Main) {
                    payResult?.let{
                        if (it.isSuccess) {
                            // A blank desc falls back to the gold amount; for example, gold 100
                            // with an empty desc reports "金币100".
                            JLComponent.reportPurchase(data.value, order.order, data.id.toString(), data.desc.run{ if(isNullOrBlank()) "金币${data.gold}" else this })
                            // This branch runs only when isSuccess holds, so the fixed status
                            // "9000" is sent along with the raw result.
                            ChargeUtils.reportPayResult(order.order, "9000", it.result())
                        } else {
                            ToastUtils.b(it.memo())
                        }

                        // 1 success, 2 failed, 3 canceled
                        val statusCode = if (it.isCanceled) 3
                        else if (it.isSuccess) 1
                        else 2

                        val statusRaw = it.resultStatus()

                        // For example, a failure reads "支付宝充值失败(err=<status>, msg=<memo>)", while
                        // success reads "支付宝充值成功".
                        val statusMsg = "支付宝充值" + if (it.isCanceled) "用户取消" else if (it.isSuccess) "成功" else "失败(err=${it.resultStatus()}, msg=${it.memo()})"
                        handler?.invoke(statusCode, statusRaw,  statusMsg)
                    }
                }
            }.bindLifecycle(act)

        }
        return true
    }

    fun chargeWithWeChat(act: FragmentActivity, data: PaymentBean, handler: ((statusCode: Int, statusRaw:String, message: String)->Unit)?=null): Boolean {
        if (!iwxapi.isWXAppInstalled) {
            ToastUtils.b("你当前还未安装微信客户端")
            return false
        }
        // Clients below this API level are rejected before any order is created.
        if (iwxapi.wxAppSupportAPI < 0x22000001) {
            ToastUtils.b("暂不支持，请选择其他支付方式")
            return false
        }
        ChargeUtils.createPaymentOrder(data.id, PAY_WECHAT) {order ->
            Logger2.d(wrapLog("微信充值:${order.order}"))
            // The listener is set before sendReq so the result cannot arrive first. The slot is
            // static, so a newer payment replaces an older pending listener.
            WXPayEntryActivity.resultListener = object : WXPayEntryActivity.PayResultListener{
                override fun onResult(errCode: Int, message: String) {
                    // Clearing the slot first makes this listener fire at most once.
                    WXPayEntryActivity.resultListener = null
                    if (errCode == 0) {
                        JLComponent.reportPurchase(data.value, order.order, data.id.toString(), data.desc.run{ if(isNullOrBlank()) "金币${data.gold}" else this })
                        ChargeUtils.reportPayResult(order.order, errCode.toString(), message)
                    }
                    // 1 success, 2 failed, 3 canceled
                    val code = when (errCode) {
                        0 -> 1
                        -2 -> 3
                        else -> 2
                    }
                    handler?.invoke(code, errCode.toString(), message)
                }
            }
            val req = PayReq()
            req.appId = WXAccount.getAppId()
            req.partnerId = order.partnerid
            req.prepayId = order.prepayid
            // packageValue is the fixed "Sign=WXPay"; every other field is copied unchanged from
            // the server order.
            req.packageValue = "Sign=WXPay"
            req.nonceStr = order.noncestr
            req.timeStamp = order.timestamp
            req.sign = order.sign
            iwxapi.sendReq(req)
        }
        return true

    }
    fun subscribeWithAlipay(act: FragmentActivity, data: PaymentBean, handler: ((statusCode: Int, statusRaw: String, message: String)->Unit)?=null): Boolean {
        val appContext = GlobalContext.getAppContext()
        if (!appContext.isAppInstalled("com.eg.android.AlipayGphone")){
            ToastUtils.b("你当前还未安装支付宝客户端")
            return false
        }
        ChargeUtils.createSubscribe(data.id, PAY_ALIPAY) {subscribe ->
            Logger2.d(wrapLog("支付宝订阅:${subscribe.uri}"))
            // A blank uri ends the callback silently: no route is registered, no app is opened and
            // the handler is never called.
            if (subscribe.uri.isNullOrBlank()) return@createSubscribe
            // The callback is registered before the intent is fired and unregisters itself on
            // entry, so it handles one result. This path has no canceled code; only "10000" counts
            // as success.
            AlipaySubRoute.register{
                AlipaySubRoute.register(null)
                Logger2.d(wrapLog(it.toJson2()))
                // 1 success, 2 failed
                val statusCode = if (it["code"] == "10000") 1 else 2
                // A missing code is reported as "UNDEFINED", and a missing msg as "未知错误".
                val statusRaw = it["code"] ?: "UNDEFINED"
                val statusMsg = it["msg"] ?: "未知错误"

                if (statusCode == 1){
                    // Subscriptions report signId where one-time payments report the order id.
                    JLComponent.reportPurchase(data.value, subscribe.signId, data.id.toString(), data.desc.run{ if(isNullOrBlank()) "金币${data.gold}" else this })
                    ChargeUtils.reportPayResult(subscribe.signId, statusRaw, statusMsg)
                } else {
                    ToastUtils.b(statusMsg)
                }

                handler?.invoke(statusCode, statusRaw,  statusMsg)
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(subscribe.uri))
            act.startActivity(intent)
        }
        return true
    }

    fun subscribeWithWechat(act: FragmentActivity, data: PaymentBean, handler: ((statusCode: Int, statusRaw:String, message: String)->Unit)?=null): Boolean {
        if (!iwxapi.isWXAppInstalled) {
            ToastUtils.b("你当前还未安装微信客户端")
            return false
        }
        if (iwxapi.wxAppSupportAPI < 0x22000001) {
            ToastUtils.b("暂不支持，请选择其他支付方式")
            return false
        }
        ChargeUtils.createSubscribe(data.id, PAY_WECHAT) {subscribe ->
            Logger2.d(wrapLog("微信订阅:${subscribe.entrustId}"))
            // A blank entrustId ends the callback without setting a listener or calling the
            // handler.
            if (subscribe.entrustId.isNullOrBlank()) return@createSubscribe
            WXPayEntryActivity.resultListener = object : WXPayEntryActivity.PayResultListener{
                override fun onResult(errCode: Int, message: String) {
                    WXPayEntryActivity.resultListener = null
                    if (errCode == 0) {
                        JLComponent.reportPurchase(data.value, subscribe.signId, data.id.toString(), data.desc.run{ if(isNullOrBlank()) "金币${data.gold}" else this })
                        ChargeUtils.reportPayResult(subscribe.signId, errCode.toString(), message)
                    }
                    // 1 success, 2 failed, 3 canceled
                    val code = when (errCode) {
                        0 -> 1
                        -2 -> 3
                        else -> 2
                    }
                    handler?.invoke(code, errCode.toString(), message)
                }
            }
            // The queryInfo values are copied straight from the server's subscription response.
            val req = WXOpenBusinessWebview.Req().also {
                it.businessType = 12
                it.queryInfo = hashMapOf(
                    "appid" to subscribe.appId,
                    "mch_id" to subscribe.mchId,
                    "nonce_str" to subscribe.nonce,
                    "pre_entrustweb_id" to subscribe.entrustId
                )
            }
            iwxapi.sendReq(req)
        }
        // True only means the server request was started, not that payment succeeded.
        return true
    }
}
