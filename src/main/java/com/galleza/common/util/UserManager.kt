package com.galleza.common.util

import android.content.Context
import com.google.gson.Gson
import com.quavatro.ingkee.common.plugin.model.UserModel

/**
 * The signed-in user, shared by every screen. It is kept in memory and in SharedPreferences, so a
 * login survives a restart; [logout] clears both. Logging in and out is passed on to the
 * components of [ComponentRegistry].
 */
class UserManager private constructor() {

    private val prefs by lazy {
        GlobalContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    private var current: UserModel? = null
    private var loaded = false

    /** The signed-in user, or null when nobody is logged in. */
    val user: UserModel?
        @Synchronized get() {
            if (!loaded) {
                loaded = true
                current = prefs.getString(KEY_USER, null)?.let { gson.fromJson(it, UserModel::class.java) }
            }
            return current
        }

    /** The same user, read where only the account fields (nick, portrait) matter. */
    val userInfo: UserModel?
        get() = user

    val isLogin: Boolean
        get() = (user?.id ?: 0) > 0

    /** The signed-in user's id, 0 when nobody is logged in. */
    val uid: Int
        get() = user?.id ?: 0

    @JvmName("uidOf")
    fun getUid(): Int = uid

    fun uid(): Int = uid

    val userId: Int
        get() = uid

    fun userId(): Int = uid

    fun currentUserId(): Int = uid

    fun currentUid(): Int = uid

    /** Stores [user] as the signed-in user; a new login is passed on to the components. */
    fun saveUser(user: UserModel) {
        val before = uid
        store(user)
        if (user.id > 0 && user.id != before) ComponentRegistry.dispatchLogin()
    }

    /** Replaces the stored copy of the signed-in user with a fresher one. */
    fun updateUser(user: UserModel) {
        if (user.id == uid) store(user)
    }

    /** Forgets the signed-in user, here and on disk, and tells the components. */
    fun logout() {
        val wasLogin = isLogin
        synchronized(this) {
            current = null
            loaded = true
            prefs.edit().remove(KEY_USER).apply()
        }
        if (wasLogin) ComponentRegistry.dispatchLogout()
    }

    @Synchronized
    private fun store(user: UserModel) {
        current = user
        loaded = true
        prefs.edit().putString(KEY_USER, gson.toJson(user)).apply()
    }

    companion object {
        private const val PREFS = "user_manager"
        private const val KEY_USER = "user"
        private val gson = Gson()
        private val instance = UserManager()

        @JvmStatic
        fun ins(): UserManager = instance

        @JvmStatic
        fun getInstance(): UserManager = instance
    }
}
