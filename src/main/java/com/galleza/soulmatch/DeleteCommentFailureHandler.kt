/*
 * Shows a fixed failure toast whatever exception it receives; it serves as the delete request's
 * workerFailure callback.
 */
package com.galleza.soulmatch

import com.galleza.common.util.ToastUtils

internal object DeleteCommentFailureHandler : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        ToastUtils.show("删除评论失败")
    }
}
