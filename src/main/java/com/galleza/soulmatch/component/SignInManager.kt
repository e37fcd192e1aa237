/*
 * Adds a dialog request to the shared dialog queue at the given priority; when the queue runs it,
 * the request fetches today's sign status and yields a SignInDialog only if today is unsigned.
 * onSignInSuccess only logs.
 */
package com.galleza.soulmatch.component

import com.cynorex.network.ApiErrorType
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.DialogQueueManager
import com.galleza.soulmatch.SignInDialog
import com.galleza.soulmatch.http.ApiCommonSignStatusBean
import lib.app.common.api.SignInApi
import lib.app.core.DialogRequest

/** The daily check-in: asks the server for the state and queues the check-in dialog while today is not signed. */
object SignInManager {
    fun check(priority: Int) {
        // The lambda returns the dialog to show, or null when the request fails, the data is
        // missing or today is already signed.
        DialogQueueManager.enqueue(DialogRequest(priority) { activity, scope ->
            RetrofitManager.request(SignInApi::class.java, { signStatus() }, { result: ApiResult<ApiCommonSignStatusBean> ->
                result.data?.takeUnless { it.todaySign() }?.let { SignInDialog(activity, it, null) }
            }, error = { null }, scope = scope, errorType = ApiErrorType::class.java)
        })
    }

    fun onSignInSuccess() {
        Logger2.i("SignInManager: signed in today")
    }
}
