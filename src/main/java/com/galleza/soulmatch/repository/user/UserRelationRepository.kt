package com.galleza.soulmatch.repository.user

import androidx.lifecycle.MutableLiveData
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.UserManager
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.concurrent.ConcurrentHashMap

/** The current user's relations to others, one LiveData a target, loaded from and changed at the server. */
class UserRelationRepository {
    interface RelationApi {
        @GET("api/user/relation")
        suspend fun relation(@Query("target_id") targetId: Int): ApiResult<UserRelation>

        @FormUrlEncoded
        @POST("api/user/greet")
        suspend fun greet(@Field("target_id") targetId: Int): ApiResult<UserRelation>
    }

    /** Keyed by the current user and the target, so another account's relations are never shown. */
    private val relations = ConcurrentHashMap<Pair<Int, Int>, MutableLiveData<UserRelationWrapper>>()

    fun relationOf(targetId: Int): MutableLiveData<UserRelationWrapper> = relations.getOrPut(UserManager.ins().uid to targetId) {
        MutableLiveData<UserRelationWrapper>().also { refresh(targetId) }
    }

    fun refresh(targetId: Int) {
        RetrofitManager.request(RelationApi::class.java, { relation(targetId) }, success = { post(it.data) })
    }

    /** Says hello to [targetId]; the relation then shows the greeting. */
    fun sayHello(targetId: Int) {
        RetrofitManager.request(RelationApi::class.java, { greet(targetId) }, success = { post(it.data) })
    }

    private fun post(relation: UserRelation?) {
        relation ?: return
        relationOf(relation.targetId).postValue(UserRelationWrapper(relation))
    }
}
