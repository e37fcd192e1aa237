package com.cynorex.message.repo.action

import com.cynorex.message.entity.MessageEntity
import io.objectbox.BoxStore
import kotlinx.coroutines.sync.Mutex
import lib.im.store.repo.base.BoxAction

/** Removes the message with the server id [messageId]; its conversation no longer lists it. */
class RemoveMessageAction(private val messageId: Long, mutex: Mutex) : BoxAction(mutex) {
    override fun reduce(store: BoxStore) {
        val box = store.boxFor(MessageEntity::class.java)
        box.getAll().filter { it.messageId == messageId }.forEach { box.remove(it.id) }
    }
}
