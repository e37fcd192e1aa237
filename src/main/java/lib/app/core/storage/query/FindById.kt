package lib.app.core.storage.query

import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.UserModelRepository

/** The stored user [id] of [repository], or null. */
fun findById(repository: UserModelRepository, id: Int): UserModelEntity? = repository.get(id)
