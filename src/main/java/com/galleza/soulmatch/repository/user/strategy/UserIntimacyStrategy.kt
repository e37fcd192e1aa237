package com.galleza.soulmatch.repository.user.strategy

import com.galleza.common.util.UserManager
import com.galleza.soulmatch.repository.entity.UserIntimacyEntity
import com.galleza.soulmatch.repository.user.UserIntimacyRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Fetches the signed-in user's intimacy with other users in batches: ids asked for while a batch waits
 * ([executeIntimacy]) join it.
 */
class UserIntimacyStrategy(private val repository: UserIntimacyRepository) {
    /** A batch is waiting to be sent. */
    val syncFlag = AtomicBoolean(false)

    /** Ids whose intimacy is still to be fetched. */
    val pendingUserIds: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Asks for the intimacy with [userId]. */
    fun request(userId: Int) {
        pendingUserIds.add(userId)
        if (syncFlag.compareAndSet(false, true)) scope.launch { executeIntimacy() }
    }

    /** Stores the intimacy with [userId] the server answered. */
    fun applyIntimacy(userId: Int, value: String, valueNum: Int) {
        repository.save(UserIntimacyEntity().apply {
            uid = UserManager.ins().uid
            targetId = userId
            intimacy = valueNum
            this.value = value
        })
    }
}
