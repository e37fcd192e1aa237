package com.cynorex.message.entity

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne

/**
 * One conversation, known by its [conversationKey], with its messages and the last one shown. The list is
 * ordered by [sortKey], then [updateTime], newest first. Two entities with the same fields are equal (the
 * conversation list diffs by it, so a blank header entry stays the same row).
 */
@Entity
class ConversationEntity {
    @Id
    var id = 0L
    var conversationId = 0L
    var conversationKey = ""
    var sortKey = 0L
    var updateTime = 0L
    var extra = ""
    var messages = ToMany<MessageEntity>(this, ConversationEntity_.messages)
    var lastMessage = ToOne<MessageEntity>(this, ConversationEntity_.lastMessage)

    private fun fields() = listOf(id, conversationId, conversationKey, sortKey, updateTime, extra)

    override fun equals(other: Any?) = other is ConversationEntity && other.fields() == fields()

    override fun hashCode() = fields().hashCode()
}
