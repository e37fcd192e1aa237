/*
 * Shows one fixed failure toast for any failed sign-in, without reading the result.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.http.ApiCommonSignBean
import com.galleza.common.util.ToastUtils
import com.cynorex.network.ApiResult

internal val SignInErrorHandler: (ApiResult<ApiCommonSignBean>) -> Unit = {
    ToastUtils.show("签到失败，请再试试吧")
}
