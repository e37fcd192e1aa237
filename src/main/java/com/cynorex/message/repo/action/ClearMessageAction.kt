/*
 * Looks up the first conversation under the key, deletes its message rows, then saves it with no
 * messages and no last message.
 */
package com.cynorex.message.repo.action

import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.entity.ConversationEntity_
import com.cynorex.message.entity.MessageEntity
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Removes every message of the conversation under [conversationKey]; the conversation stays. */
class ClearMessageAction(private val conversationKey: String, mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) {
        val box = store.boxFor(ConversationEntity::class.java)
        val conversation = box.query().run {
            equal(ConversationEntity_.conversationKey, conversationKey)
            // Only the first match is cleared. With no match nothing happens, and use closes the
            // query either way.
            build().use { it.findFirst() }
        } ?: return
        val messages = store.boxFor(MessageEntity::class.java)
        // Clearing the relation only unlinks the messages, so their rows are removed from the
        // message box first.
        conversation.messages.forEach { messages.remove(it.id) }
        conversation.messages.clear()
        conversation.lastMessage.target = null
        // The put writes the emptied relation and the null last message.
        box.put(conversation)
    }
}
