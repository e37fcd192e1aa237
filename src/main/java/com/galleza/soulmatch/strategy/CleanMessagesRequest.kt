/*
 * Returns a callable that asks the server to clear one user's message history and yields the
 * request Job. On success it deletes the local conversation, empties the strategy cache, publishes
 * an empty list and clears the current user; on failure it toasts the error message or a fixed
 * fallback text.
 */
package com.galleza.soulmatch.strategy

import com.galleza.soulmatch.ImCenter
import com.galleza.soulmatch.http.ApiV2MessageCleanMsgsParam
import com.cynorex.network.RetrofitManager
import common.im.core.api.MessageApi
import com.cynorex.network.ApiResult
import com.galleza.common.util.ToastUtils as ToastUtil
import kotlinx.coroutines.Job

class CleanMessagesRequest(private val strategy: MessageStrategy) : () -> Job {
    override fun invoke(): Job {
        return RetrofitManager.instance.request<MessageApi, ApiResult<Any>>(
            { cleanMessages(ApiV2MessageCleanMsgsParam(strategy.userId)) },
            { result ->
                ImCenter.instance.deleteConversation(strategy.userId)
                strategy.cache().clear()
                strategy.updateSubject().onNext(emptyList())
                ImCenter.instance.setCurrentUser(null)
            },
            {
                ToastUtil.show(
                    it.message.takeUnless { message -> message.isNullOrBlank() } ?: "清空聊天记录失败")
            }
        )
    }
}
