/*
 * Empties both the message and conversation boxes, the messages first.
 */
package com.cynorex.message.repo.action

import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.entity.MessageEntity
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Removes every conversation and its messages. */
class RemoveAllConversationAction(mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) {
        // This also removes messages that are not linked to any conversation.
        store.boxFor(MessageEntity::class.java).removeAll()
        store.boxFor(ConversationEntity::class.java).removeAll()
    }
}
