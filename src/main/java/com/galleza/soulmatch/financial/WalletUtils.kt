/*
 * Runs two wallet requests through RetrofitManager.request and opens the charge dialog. Each
 * request gets a new scope of SupervisorJob, the main dispatcher and the shared exception handler,
 * then passes its result to the caller's callback. The status request calls back on success and on
 * failure; the details request calls back only for code 0, otherwise it shows a toast.
 */
package com.galleza.soulmatch.financial

import com.galleza.common.util.Logger2
import com.galleza.common.util.ToastUtils
import app.network.api.wallet.WalletService
import com.galleza.soulmatch.bean.WalletDataBean
import com.galleza.soulmatch.bean.WalletStatusBean
import com.galleza.soulmatch.user.charge.UserChargeDialog
import androidx.fragment.app.FragmentActivity
import com.cynorex.network.RetrofitManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers

object WalletUtils {
    // Logs uncaught coroutine failures of the wallet requests instead of crashing.
    val exceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The message may be null; nothing else about the failure is kept.
            Logger2.log(exception.message)
        }
    }

    fun getWalletStatus(call: (WalletStatusBean) -> Unit) {
        RetrofitManager.request(WalletService::class.java,
            {
                fetchWalletStatus()
            },
            {
                // Missing data gives the status with both flags false.
                call(it.data ?: WalletStatusBean(false, false))
            },
            {
                // A failed request also yields the both-false status, so the caller gets a value
                // on either path.
                call(WalletStatusBean(false, false))
            },
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler))
    }

    fun fetchWalletDetails(call: (WalletDataBean) -> Unit) {
        RetrofitManager.request(WalletService::class.java,
            {
                fetchWalletDetails()
            },
            {
                // Only code 0 hands details to the callback; every other code ends in a toast.
                if (it.code == 0) {
                    call(it.data as WalletDataBean)
                } else {
                    // A null or blank message, such as "  ", falls back to the fixed failure text.
                    ToastUtils.show(if (it.message?.isNotBlank() != true) "获取钱包信息失败" else it.message)
                }
            },
            {
                // A failed request shows the same fixed text and never calls the callback.
                ToastUtils.show("获取钱包信息失败")
            },
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler))
    }

    // Opens the charge dialog over the given page.
    fun openRecharge(activity: FragmentActivity) {
        // The dialog is built per call, so each call shows a new instance.
        UserChargeDialog(activity).show()
    }
}
