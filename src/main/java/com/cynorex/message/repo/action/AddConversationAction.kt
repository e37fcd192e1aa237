package com.cynorex.message.repo.action

import com.cynorex.message.entity.ConversationEntity
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Stores the conversations; one already stored under a conversation's key is replaced. */
class AddConversationAction(private val conversations: List<ConversationEntity>, mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) =
        putByKey(store.boxFor(ConversationEntity::class.java), conversations, { it.conversationKey }, ConversationEntity::id)
}
