package com.cynorex.message.entity

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** A message's searchable text; [searchKey] tells one entry from another. */
@Entity
class SearchEntity {
    @Id
    var id = 0L
    var messageId = 0L
    var content = ""
    var searchKey = ""
}
