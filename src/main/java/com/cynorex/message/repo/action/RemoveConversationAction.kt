/*
 * Deletes every conversation stored under the key, each one's linked message rows first.
 */
package com.cynorex.message.repo.action

import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.entity.ConversationEntity_
import com.cynorex.message.entity.MessageEntity
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Removes the conversation under [conversationKey] and its messages. */
class RemoveConversationAction(private val conversationKey: String, mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) {
        val box = store.boxFor(ConversationEntity::class.java)
        box.query().run {
            equal(ConversationEntity_.conversationKey, conversationKey)
            // find returns every match, so duplicate entries under one key are all removed.
            build().find()
        }.forEach { conversation ->
            conversation.messages.forEach { store.boxFor(MessageEntity::class.java).remove(it.id) }
            // The conversation goes only after its messages.
            box.remove(conversation.id)
        }
    }
}
