/*
 * Loads one user's profile from the network, stores it as a UserModelEntity in the repository, and
 * then fetches that user's family to fill in myFamilyId. execute sends the profile request,
 * skipping it while one for the same id is still pending. A successful body is parsed as JSON into
 * ExUserModel and converted to an entity. observe exposes the repository's stream for a single uid
 * and calls resume and suspend around each subscription.
 */
package com.galleza.soulmatch.repository.user.strategy

import android.os.Bundle
import android.util.SparseBooleanArray
import com.galleza.soulmatch.bean.UserDataBean
import com.galleza.soulmatch.repository.utils.toEntity as toBaseEntity
import com.galleza.soulmatch.http.ApiUserAggregationBean
import com.galleza.soulmatch.objectbox.impl.ObjectboxStrategy
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.UserModelRepository
import com.galleza.soulmatch.repository.utils.runAsync
import com.galleza.soulmatch.repository.utils.toModel
import com.galleza.soulmatch.util.getGson
import com.cynorex.network.RetrofitManager
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.quavatro.ingkee.mechanism.config.InkeConfig
import app.feature.common.api.UserApi
import lib.app.core.callback.CallbackWrapper
import lib.app.core.storage.query.findById
import com.cynorex.network.ApiResult
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager
import rx.Observable

class UserModelStrategy(
    private val repository: UserModelRepository
) : ObjectboxStrategy<UserModelEntity>() {

    // Users whose request is still in flight
    private val pendingFlags = SparseBooleanArray()

    /**
     * Requests are deduplicated by user, so a second call for the same id returns true without a
     * new request while the first is still in flight.
     */
    override fun execute(id: Int, flags: Int): Boolean {
        // The check and the set happen under one lock, so two threads calling at once cannot both
        // see false and both send a request.
        synchronized(pendingFlags) {
            if (pendingFlags[id]) {
                return true
            }
            pendingFlags.put(id, true)
        }
        RetrofitManager.request(UserApi::class.java, {
            getUserInfo(id)
        }, { body: UserDataBean ->
            if (body.data == null) return@request
            runAsync {
                val entity = findById(repository, id)
                // 本地数据匹配情况下不更新
                if (entity != null && entity.rawString == body.data && entity.age > 0) {
                    fetchFamilyOf(entity)
                    return@runAsync
                }
                // A parse failure yields null, so nothing is stored or updated. The exception is
                // logged only in debug builds.
                val user = try {
                    getGson().fromJson(body.data, ExUserModel::class.java)
                } catch (e: Exception) {
                    if (InkeConfig.isDebugPkg) Logger2.log(e.toString())
                    null
                }
                user?.toEntity()?.also { newEntity ->
                    newEntity.uid = id
                    // The raw JSON is stored so the next fetch can compare it with the new body
                    // and skip re-parsing.
                    newEntity.rawString = body.data
                    repository.put(newEntity)
                    this.fetchFamilyOf(newEntity)
                    // When the fetched user is the signed-in user, the global user copy is
                    // refreshed as well.
                    if (id == UserManager.ins().uid) {
                        UserManager.ins().updateUser(newEntity.toModel())
                    }
                }
            }
        }, { body: UserDataBean ->
            runAsync {
                val errorMsg = body.errorMsg
                // A null or blank server message falls back to a fixed retry prompt.
                repository.notifyError(id, 65536, if (errorMsg.isNullOrBlank()) "网络不稳定，请重试" else errorMsg)
            }
        }, CallbackWrapper {
            // Clearing the flag on completion lets the next execute for this user send a
            // request again.
            synchronized(pendingFlags) {
                pendingFlags.put(id, false)
            }
        }, expectCallback = { it.errorCode == 0 })
        // Returns true whether a new request was sent or an existing one was already pending.
        return true
    }

    /**
     * If the response has no body or no family, the entity is left unchanged. Otherwise the family
     * id is written and the entity is updated on a background task.
     */
    private fun fetchFamilyOf(entity: UserModelEntity) {
        RetrofitManager.request(UserApi::class.java, {
            getAggregation(entity.uid, "family")
        }, { result: ApiResult<ApiUserAggregationBean> ->
            val domain = result.body()
            domain?.family?.also { detail ->
                runAsync {
                    entity.myFamilyId = detail.fid
                    repository.update(entity)
                }
            }
        })
    }

    override fun observe(id: Int, args: Bundle): Observable<UserModelEntity> {
        // An id of 0 or below gets an error stream instead, for example "observer uid must not <=
        // 0.0" for id 0.
        if (id <= 0) {
            return Observable.error(Throwable("observer uid must not <= 0.$id"))
        }
        // resume runs on subscribe, and suspend runs on either error or unsubscribe.
        return repository.observer().filter { it.uid == id }.doOnSubscribe { resume(id) }.doOnError { suspend(id) }.doOnUnsubscribe {
            suspend(
                id
            )
        }
    }

    /**
     * The three extra fields start as empty strings, so they stay empty when the JSON does not
     * contain them.
     */
    class ExUserModel : UserModel() {
        val job: String = ""
        val incoming: String = ""
        val height: String = ""

        /** The shared mapping of [UserModel], with this model's three extra fields. */
        fun toEntity(): UserModelEntity = toBaseEntity().also { entity ->
            entity.job = job
            entity.incoming = incoming
            entity.height = height
        }
    }
}
