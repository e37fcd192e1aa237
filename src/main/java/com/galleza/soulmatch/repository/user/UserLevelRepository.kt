/*
 * Keeps users' levels by uid in memory and publishes each saved level; failed fetches are only
 * logged.
 */
package com.galleza.soulmatch.repository.user

import com.galleza.common.util.Logger2
import com.galleza.soulmatch.repository.entity.UserLevelEntity
import com.galleza.soulmatch.repository.user.strategy.UserLevelStrategy
import rx.Observable
import rx.subjects.BehaviorSubject
import java.util.concurrent.ConcurrentHashMap

/** Users' levels by uid, in memory; observers get each stored level. */
class UserLevelRepository {
    private val levels = ConcurrentHashMap<Int, UserLevelEntity>()
    /**
     * As a BehaviorSubject, it hands a new observer the last saved level, of any user, before
     * later ones.
     */
    private val changes = BehaviorSubject.create<UserLevelEntity>().toSerialized()
    val strategy = UserLevelStrategy(this)

    fun get(uid: Int): UserLevelEntity? = levels[uid]

    fun saveLevel(entity: UserLevelEntity) {
        // The level is stored before it is emitted, so an observer that calls get then sees this
        // level.
        levels[entity.uid] = entity
        changes.onNext(entity)
    }

    /** A fetch of user [uid]'s level failed. */
    fun showError(uid: Int, code: Int, message: String) {
        Logger2.e("level of $uid not loaded ($code): $message")
    }

    fun observer(): Observable<UserLevelEntity> = changes
}
