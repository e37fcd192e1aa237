package com.galleza.soulmatch.repository.user.glue

import com.galleza.soulmatch.repository.user.UserRelationRepository
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.feature.common.api.UserApi
import com.cynorex.network.ApiErrorType
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.UserDataBean
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.entity.UserTimelineEntity
import com.galleza.soulmatch.repository.user.UserIntimacyWrapper
import com.galleza.soulmatch.repository.user.UserModelRepository
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.strategy.UserModelStrategy
import com.galleza.soulmatch.repository.utils.runAsync
import com.galleza.soulmatch.util.getGson
import java.util.concurrent.ConcurrentHashMap

/**
 * One user of the local store ([UserModelRepository]) as the screens reach it: a LiveData of the user's
 * [UserModelWrapper], updated on each stored change and fetched from the server while observed, plus the stored copy
 * itself. One glue per uid; the companion's forms give the glue of a uid or of the signed-in user.
 */
class UserModelRepositoryGlue private constructor(val uid: Int) : MutableLiveData<UserModelWrapper>() {
    private val repository = UserModelRepository.instance
    private val userData = MutableLiveData<UserModelEntity>()

    init {
        repository.get(uid)?.let { post(it) }
        repository.observer().filter { it.uid == uid }.subscribe { post(it) }
    }

    private fun post(entity: UserModelEntity) {
        postValue(UserModelWrapper(entity))
        userData.postValue(entity)
    }

    override fun onActive() {
        refresh()
    }

    /** The stored copy of this user, or null. */
    fun localUser(): UserModelEntity? = repository.get(uid)

    fun currentUser(): UserModelEntity? = localUser()

    fun cachedUser(): UserModelEntity? = localUser()

    fun currentValue(): UserModelEntity? = localUser()

    fun peekUser(): UserModelEntity? = localUser()

    fun getUserInfo(): UserModelEntity? = localUser()

    fun getCurrentUser(): UserModelEntity? = localUser()

    fun entity(): UserModelEntity? = localUser()

    val entity: UserModelEntity?
        get() = localUser()

    @get:JvmName("currentUserEntity")
    val currentUser: UserModelEntity?
        get() = localUser()

    /** The stored copy as LiveData. */
    fun userData(): MutableLiveData<UserModelEntity> = userData

    /** The stored copy, fetched from the server when there is none; call off the main thread. */
    fun fetch(): UserModelEntity? = localUser() ?: RetrofitManager.request(UserApi::class.java, { getUserInfo(uid) },
        { body: UserDataBean -> store(body) }, { null }, ApiErrorType::class.java)

    /** Fetches this user from the server into the store. */
    fun refresh() {
        repository.strategy()?.refresh(uid)
    }

    /** Fetches this user from the server into the store, then gives [done] the stored copy (null: none). */
    fun load(done: (UserModelWrapper?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        val deliver = { runAsync { main.post { done(localUser()?.let(::UserModelWrapper)) } } }
        RetrofitManager.request(UserApi::class.java, { getUserInfo(uid) }, success = { body: UserDataBean ->
            runAsync { store(body) }
            deliver()
        }, fail = { deliver() }, error = { deliver() })
    }

    /** Stores the user of a user-info answer, keeping the family id the store knows; returns it. */
    private fun store(body: UserDataBean): UserModelEntity? {
        val raw = body.data ?: return null
        val user = runCatching { getGson().fromJson(raw, UserModelStrategy.ExUserModel::class.java) }.getOrNull() ?: return null
        return user.toEntity().also {
            it.uid = uid
            it.rawString = raw
            it.myFamilyId = localUser()?.myFamilyId ?: -1
            repository.put(it)
        }
    }

    fun observeUser(owner: LifecycleOwner, observer: Observer<in UserModelWrapper>): LiveData<UserModelWrapper> =
        also { observe(owner, observer) }

    fun observeUserModel(owner: LifecycleOwner, observer: Observer<in UserModelWrapper>): LiveData<UserModelWrapper> =
        observeUser(owner, observer)

    fun m(owner: LifecycleOwner, observer: Observer<in UserModelWrapper>) = observe(owner, observer)

    /** This user's intimacy with [userId], observed while [owner] lives. */
    fun observeIntimacy(userId: Int, owner: LifecycleOwner, observer: Observer<in UserIntimacyWrapper>): LiveData<UserIntimacyWrapper> =
        repository.intimacy().liveData(uid, userId).also { it.observe(owner, observer) }

    fun getCurrentLoginUserModel(): LiveData<UserModelWrapper> = current()

    fun repository(): UserModelRepository = repository

    /** Stores [familyId] (-1: none) as this user's family. */
    fun updateMyFamilyId(familyId: Int) {
        localUser()?.let {
            it.myFamilyId = familyId
            repository.put(it)
        }
    }

    fun updateFamilyId(familyId: Int) = updateMyFamilyId(familyId)

    /** The last change of one of this user's posts (likes, comments), for the screens that show the post. */
    private val timelineData = MutableLiveData<UserTimelineEntity>()

    fun updatePost(entity: UserTimelineEntity) = timelineData.postValue(entity)

    companion object {
        private val glues = ConcurrentHashMap<Int, UserModelRepositoryGlue>()

        /** The current user's relations to others (greetings). */
        @JvmStatic
        val userRelation = UserRelationRepository()

        /** The glue of user [uid]. */
        @JvmStatic
        fun forUser(uid: Int): UserModelRepositoryGlue = glues.getOrPut(uid) { UserModelRepositoryGlue(uid) }

        @JvmStatic fun of(uid: Int) = forUser(uid)
        @JvmStatic fun obtain(uid: Int) = forUser(uid)
        @JvmStatic fun create(uid: Int) = forUser(uid)
        @JvmStatic fun user(uid: Int) = forUser(uid)
        @JvmStatic fun userModel(uid: Int) = forUser(uid)
        @JvmStatic fun getUserByUid(uid: Int) = forUser(uid)
        @JvmStatic fun userLiveData(uid: Int) = forUser(uid)
        @JvmStatic fun getMetaInfo(uid: Int) = forUser(uid)

        /** User [uid]'s stored copy as LiveData. */
        @JvmStatic fun getUserModel(uid: Int): LiveData<UserModelEntity> = forUser(uid).userData()

        @JvmStatic fun getTimelineData(uid: Int): LiveData<UserTimelineEntity> = forUser(uid).timelineData

        /** The glue of the signed-in user. */
        @JvmStatic fun current() = forUser(UserManager.ins().uid)
        @JvmStatic fun me() = current()
        @JvmStatic fun mine() = current()
        @JvmStatic fun myUser() = current()
        @JvmStatic fun get() = current()
        @JvmStatic fun getInstance() = current()
        @JvmStatic fun instance() = current()

        @get:JvmName("currentGlue")
        val instance: UserModelRepositoryGlue
            get() = current()

        @JvmStatic fun getUserModelLiveData() = current()
        @JvmStatic fun userModelLiveData() = current()

        /** The signed-in user's stored copy. */
        @JvmStatic fun getUserModelEntity(): UserModelEntity? = current().localUser()

        fun repository(): UserModelRepository = UserModelRepository.instance
    }
}
