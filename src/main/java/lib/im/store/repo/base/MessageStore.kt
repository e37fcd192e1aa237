/*
 * A contract for the IM message store with no behaviour of its own: writers pass message entities
 * in, and readers observe one conversation's messages as LiveData, keyed by a string.
 */
package lib.im.store.repo.base

import androidx.lifecycle.LiveData
import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.entity.MessageEntity

/** The messages of the IM store. */
interface MessageStore {
    fun updateMessages(vararg messages: MessageEntity)

    fun observeMessages(conversationKey: String): LiveData<List<MessageEntity>>

    fun maxConversationIdBy(selector: (ConversationEntity) -> Long): Long

    fun findMessage(messageId: Long): MessageEntity?
}
