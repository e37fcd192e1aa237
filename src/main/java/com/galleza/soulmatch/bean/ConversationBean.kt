package com.galleza.soulmatch.bean

import com.cynorex.message.entity.ConversationEntity
import com.galleza.soulmatch.http.ApiV2ConversationsBean
import com.galleza.soulmatch.util.G
import com.quavatro.ingkee.common.plugin.model.UserModel

/** One row of the conversation list: the peer [uid], its user, the last message, unread count and stick (1 on top). */
class ConversationBean(
    val uid: Int,
    val unreadCount: Int,
    val stick: Int,
    val lastMessage: MessageBean?,
    private val contactUser: UserModel
) {
    fun getContactUser(): UserModel = contactUser

    companion object {
        /** The row kept in [entity]'s extra, as the server listed it. */
        fun convertToConversationBean(entity: ConversationEntity): ConversationBean {
            val item = runCatching { G.fromJson(entity.extra, ApiV2ConversationsBean.Item::class.java) }.getOrNull()
                ?: ApiV2ConversationsBean.Item(uid = entity.conversationId.toInt())
            return ConversationBean(item.uid, item.unread, item.stick, item.lastMsg, item.user ?: UserModel())
        }
    }
}
