/*
 * Decides whether the profile shows the prompt to finish filling in details. On another user's
 * profile no request is made. On the user's own profile the status service is called
 * synchronously, and missing data counts as complete. The result sets or clears the data on the
 * complete row, and a refresh is then launched on the main thread in the receiving scope.
 */
package com.galleza.soulmatch.view

import com.galleza.soulmatch.http.ApiUserInfoStatusBean
import com.cynorex.network.RetrofitManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import shared.app.core.api.UserInfoService
import com.cynorex.network.ApiErrorType
import com.cynorex.network.ApiResult

suspend fun CoroutineScope.refreshUserInfo(view: UserInfoView) {
    // Completeness is only checked for the user's own profile; failures count as complete.
    val allComplete = if (view.viewModel.isWatchOther) {
        true
    } else {
        RetrofitManager.requestSync(
                UserInfoService::class.java,
                { it.getUserInfoStatus() },
                { result: ApiResult<ApiUserInfoStatusBean> ->
                    result.data?.allComplete ?: true
                },
                onError = { true },
                resultType = ApiErrorType::class.java
        ) ?: true
    }
    // With no complete row, nothing is set and no refresh is launched.
    view.getPrimaryItems().find { info ->
        info.type == "complete"
    }?.also { info ->
        info.setData(
                if (allComplete) {
                    // Null data clears the prompt when every section is complete.
                    null
                } else {
                    UserInfoView.InfoData.CompleteInfoData
                }
        )
        launch(Dispatchers.Main) {
            view.refreshItems()
        }
    }
}
