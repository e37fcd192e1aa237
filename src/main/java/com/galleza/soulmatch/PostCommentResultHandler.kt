/*
 * Shows a toast for a failed comment post, using the server's message when it has text and a fixed
 * fallback otherwise.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.bean.TimelineComment
import com.cynorex.network.ApiResult
import com.galleza.common.util.ToastUtils

internal object PostCommentResultHandler : (ApiResult<TimelineComment>) -> Unit {
    override fun invoke(it: ApiResult<TimelineComment>) {
        // Null, empty and whitespace-only messages all fall back to the fixed text.
        if (it.message.isNullOrBlank()) {
            ToastUtils.show("发送评论失败")
        } else {
            ToastUtils.show(it.message)
        }
    }
}
