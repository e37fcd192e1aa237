package com.cynorex.message.entity

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** One stored message, known by the server's [messageId]. */
@Entity
class MessageEntity {
    @Id
    var id = 0L
    var messageId = 0L
    var content = ""
}
