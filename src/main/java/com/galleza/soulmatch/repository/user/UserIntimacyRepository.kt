package com.galleza.soulmatch.repository.user

import com.galleza.soulmatch.repository.entity.UserIntimacyEntity
import com.galleza.soulmatch.repository.user.strategy.UserIntimacyStrategy
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

/** The intimacy between users, by owner and target, in memory; each pair's state is a LiveData. */
class UserIntimacyRepository {
    private val lives = ConcurrentHashMap<String, MutableLiveData<UserIntimacyWrapper>>()
    val strategy = UserIntimacyStrategy(this)

    /** The intimacy of [uid] with [targetId]; fetched from the server when asked for. */
    fun liveData(uid: Int, targetId: Int): MutableLiveData<UserIntimacyWrapper> =
        lives.getOrPut("${uid}_$targetId") { MutableLiveData() }.also { strategy.request(targetId) }

    /** Stores [entity] and tells the observers of its pair. */
    fun save(entity: UserIntimacyEntity) {
        lives.getOrPut("${entity.uid}_${entity.targetId}") { MutableLiveData() }.postValue(UserIntimacyWrapper(entity))
    }
}
