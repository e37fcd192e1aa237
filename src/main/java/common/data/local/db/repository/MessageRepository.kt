package common.data.local.db.repository

import com.cynorex.message.entity.SearchEntity
import com.cynorex.message.repo.ImRepo

/** The searchable text of the messages, kept in [repo]. */
class MessageRepository(private val repo: ImRepo) {
    fun insertAll(vararg searches: SearchEntity) = repo.addSearches(*searches)
}
