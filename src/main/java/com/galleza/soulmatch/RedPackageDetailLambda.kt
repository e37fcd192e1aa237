/*
 * Looks up the message by msgId through the view model's messageStrategy, stores the received
 * red-packet content in its typed content, re-serializes that with toJson2 and forces a refresh.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.bean.GroupChatRedPackContent
import com.galleza.soulmatch.util.toJson2

/**
 * 红包详情回调：将红包详情更新到对应的消息记录中并刷新
 */
class RedPackageDetailLambda(private val activity: FamilyGroupChatActivity, private val message:GroupChatBean): Function1<GroupChatRedPackContent, Unit> {
    override fun invoke(it: GroupChatRedPackContent) {
        // When messageStrategy is null, nothing is updated or refreshed.
        activity.viewModel.messageStrategy?.fetchMessage(message.msgId) { result ->
            val messageContent = result.typedContent
            messageContent.redPackContent = it
            result.content = messageContent.toJson2()
            activity.viewModel.forceRefresh()
        }
    }
}
