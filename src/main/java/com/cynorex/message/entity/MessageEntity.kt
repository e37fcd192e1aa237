package com.cynorex.message.entity

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** One stored message, known by the server's [messageId]; [msgId] is that id as the conversation's fetch reads it. */
@Entity
class MessageEntity {
    @Id
    var id = 0L
    var messageId = 0L
    var msgId = 0
    var content = ""
}
