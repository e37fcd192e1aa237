package com.galleza.soulmatch.repository.user

import android.content.Context
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.objectbox.impl.ObjectboxStrategy
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.strategy.UserModelStrategy
import com.galleza.soulmatch.repository.utils.toEntity
import com.google.gson.Gson
import rx.Observable
import rx.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * The local user store shared by every screen: users by uid, in memory and in SharedPreferences, filled from the
 * server's user info by [UserModelStrategy]. The signed-in user is kept in step with UserManager: a stored copy of
 * them updates UserManager, and until one is stored UserManager's account stands in for them.
 */
class UserModelRepository private constructor() {
    private val prefs by lazy { GlobalContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    private val users = ConcurrentHashMap<Int, UserModelEntity>()
    private val changes = PublishSubject.create<UserModelEntity>().toSerialized()
    private val userStrategy by lazy { UserModelStrategy(this) }
    private val intimacyStore by lazy { UserIntimacyRepository() }

    /** The stored user [uid]; for the signed-in user with none stored, their account. */
    fun get(uid: Int): UserModelEntity? {
        if (uid <= 0) return null
        users[uid]?.let { return it }
        val stored = prefs.getString(uid.toString(), null)?.let { gson.fromJson(it, UserModelEntity::class.java) }
            ?: UserManager.ins().user?.takeIf { it.id == uid }?.toEntity()
        return stored?.also { users.putIfAbsent(uid, it) }
    }

    /** Stores [entity] under its uid and tells the observers. */
    fun put(entity: UserModelEntity) {
        users[entity.uid] = entity
        prefs.edit().putString(entity.uid.toString(), gson.toJson(entity)).apply()
        if (entity.uid > 0 && entity.uid == UserManager.ins().uid) UserManager.ins().updateUser(entity.toModel())
        changes.onNext(entity)
    }

    fun update(entity: UserModelEntity) = put(entity)

    fun save(entity: UserModelEntity) = put(entity)

    /** Every stored change. */
    fun observer(): Observable<UserModelEntity> = changes

    /** A fetch of user [uid] failed. */
    fun notifyError(uid: Int, code: Int, message: String) {
        Logger2.e("user $uid not loaded ($code): $message")
    }

    /** The signed-in user's stored copy. */
    fun currentUser(): UserModelEntity? = get(UserManager.ins().uid)

    /** Tells the observers of the signed-in user that their copy changed. */
    fun notifyUserChanged() {
        currentUser()?.let { changes.onNext(it) }
    }

    fun localSource(): UserModelRepository = this

    fun userStore(): UserModelRepository = this

    fun strategy(): ObjectboxStrategy<UserModelEntity>? = userStrategy

    fun user(): UserModelRepository = this

    /** The intimacy between users. */
    fun intimacy(): UserIntimacyRepository = intimacyStore

    companion object {
        private const val PREFS = "user_models"
        private val gson = Gson()

        @JvmStatic
        val instance: UserModelRepository by lazy { UserModelRepository() }
    }
}
