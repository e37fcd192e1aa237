package com.cynorex.message.entity

import io.objectbox.Property

/** The message table's queried properties. */
object MessageEntity_ {
    @JvmField
    val messageId = Property<MessageEntity>(null, 1, 2, Long::class.java, "messageId")
}
