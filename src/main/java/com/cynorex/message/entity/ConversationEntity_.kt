/*
 * Query descriptors for the conversation table: the key property is used by the clear and remove
 * actions, and the relation infos are what ConversationEntity's ToMany and ToOne are built with.
 */
package com.cynorex.message.entity

import io.objectbox.Property
import io.objectbox.relation.RelationInfo

/** The conversation table's queried properties and relations. */
object ConversationEntity_ {
    @JvmField
    val conversationKey = Property<ConversationEntity>(null, 2, 3, String::class.java, "conversationKey")

    /**
     * The Kotlin name differs from the stored field sortKey.
     */
    @JvmField
    val conversationSortKey = Property<ConversationEntity>(null, 3, 4, Long::class.java, "sortKey", false, "conversationSortKey")

    @JvmField
    val updateTime = Property<ConversationEntity>(null, 4, 5, Long::class.java, "updateTime")

    @JvmField
    val messages = RelationInfo<ConversationEntity, MessageEntity>(null, null, "messages")

    @JvmField
    val lastMessage = RelationInfo<ConversationEntity, MessageEntity>(null, null, "lastMessage")
}
