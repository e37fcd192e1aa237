package com.cynorex.message.repo.action

import com.cynorex.message.entity.MessageEntity
import com.cynorex.message.entity.MessageEntity_
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Stores the messages; one already stored under a message's server id is replaced in place. */
class UpdateMessageAction(private val messages: List<MessageEntity>, mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) {
        val box = store.boxFor(MessageEntity::class.java)
        messages.forEach { message ->
            box.query().run {
                equal(MessageEntity_.messageId, message.messageId)
                build().findFirst()
            }?.let { message.id = it.id }
        }
        box.put(messages)
    }
}
