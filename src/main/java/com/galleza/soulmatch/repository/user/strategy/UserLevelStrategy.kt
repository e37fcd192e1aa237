/*
 * Loads a user's level and level extras from UserLevelApi, merges them into one UserLevelEntity
 * and saves it through the repository, or reports an error on failure. observeLevel streams
 * repository updates for one uid, starts a query on subscribe and suspends that user on error or
 * unsubscribe.
 */
package com.galleza.soulmatch.repository.user.strategy

import android.os.Bundle
import com.galleza.soulmatch.api.UserLevelApi
import com.galleza.soulmatch.objectbox.impl.ObjectboxStrategy
import com.galleza.soulmatch.repository.converter.UserLevelConverter
import com.galleza.soulmatch.repository.entity.UserLevelEntity
import com.galleza.soulmatch.repository.user.UserLevelRepository
import com.galleza.soulmatch.repository.utils.toModel
import com.cynorex.network.RetrofitManager
import rx.Observable
import rx.functions.Func1

class UserLevelStrategy(private val repository: UserLevelRepository) : ObjectboxStrategy<UserLevelEntity>() {

    /**
     * Always returns true at once, before the request has finished.
     */
    override fun fetchLevel(uid: Int, key: Int): Boolean {
        RetrofitManager.request(UserLevelApi::class.java,{
            val level = getLevel(uid).data
            val levelExtra = getLevelExtra(uid).data
            // The entity is built if either call has data; when both are null, success gets null
            // and nothing is saved.
            if (level != null || levelExtra != null) {
                UserLevelEntity().also { entity ->
                    UserLevelConverter.copyLevels(entity, level, levelExtra)
                    // uid is set after copyLevels, keying the entity to the requested user for
                    // UidFilter.
                    entity.uid = uid
                }
            } else {
                null
            }
        },success = {
            if (it != null) {
                toModel {
                    repository.saveLevel(it)
                }
            }
        },fail = {
            toModel {
                repository.showError(uid, 0x10100, "网络不稳定，请重试")
            }
        })
        return true
    }

    override fun observeLevel(uid: Int, args: Bundle): Observable<UserLevelEntity> {
        return if (uid > 0) {
            repository.observer().filter(UidFilter(uid)).doOnSubscribe {
                query(uid)
            }.doOnError {
                suspendUser(uid)
            }.doOnUnsubscribe {
                suspendUser(uid)
            }
        } else {
            // A uid of 0 or below yields an error Observable without touching the repository.
            Observable.error(Throwable("observer uid must not <= 0.$uid"))
        }
    }

    class UidFilter(private val uid: Int) : Func1<UserLevelEntity, Boolean> {
        override fun call(data: UserLevelEntity): Boolean {
            return data.uid == uid
        }
    }
}
