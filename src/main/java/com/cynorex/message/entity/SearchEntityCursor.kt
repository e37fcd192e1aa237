package com.cynorex.message.entity

import io.objectbox.internal.CursorFactory

/** The search table's cursor as ObjectBox names it; the store reads the entity's fields itself. */
class SearchEntityCursor {
    class Factory : CursorFactory<SearchEntity>
}
