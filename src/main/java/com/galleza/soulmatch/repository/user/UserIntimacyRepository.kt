package com.galleza.soulmatch.repository.user

import com.galleza.soulmatch.repository.entity.UserIntimacyEntity
import com.galleza.soulmatch.repository.user.strategy.UserIntimacyStrategy
import e.p.u_2
import java.util.concurrent.ConcurrentHashMap

/** The intimacy between users, by owner and target, in memory; each pair's state is a LiveData. */
class UserIntimacyRepository {
    private val lives = ConcurrentHashMap<String, u_2<UserIntimacyWrapper>>()
    val strategy = UserIntimacyStrategy(this)

    /** The intimacy of [uid] with [targetId]; fetched from the server when asked for. */
    fun liveData(uid: Int, targetId: Int): u_2<UserIntimacyWrapper> =
        lives.getOrPut("${uid}_$targetId") { u_2() }.also { strategy.request(targetId) }

    /** Stores [entity] and tells the observers of its pair. */
    fun save(entity: UserIntimacyEntity) {
        lives.getOrPut("${entity.uid}_${entity.targetId}") { u_2() }.m(UserIntimacyWrapper(entity))
    }
}
