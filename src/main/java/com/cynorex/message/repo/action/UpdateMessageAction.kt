package com.cynorex.message.repo.action

import com.cynorex.message.entity.MessageEntity
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Stores the messages; one already stored under a message's server id is replaced in place. */
class UpdateMessageAction(private val messages: List<MessageEntity>, mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) =
        putByKey(store.boxFor(MessageEntity::class.java), messages, { it.messageId }, MessageEntity::id)
}
