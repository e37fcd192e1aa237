package com.galleza.soulmatch.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import base.framework.core.api.LikeService
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.soulmatch.bean.LikedData
import com.galleza.soulmatch.bean.LikedPage

/** Who liked the signed-in user's cards: [likedList] holds the first page; each further page comes on its own. */
class RelationshipViewModel : ViewModel() {
    val likedList = MutableLiveData<LikedData?>()

    fun loadFirstLikedList() {
        load(0, likedList)
    }

    fun loadMoreLikedList(offset: Int): LiveData<LikedData?> = MutableLiveData<LikedData?>().also { load(offset, it) }

    /** A failed answer gives an unsuccessful [LikedData], no answer null. */
    private fun load(offset: Int, into: MutableLiveData<LikedData?>) {
        RetrofitManager.request(LikeService::class.java, { getLikedList(offset) },
            success = { result: ApiResult<LikedPage> -> into.postValue(LikedData(true, result.data ?: LikedPage())) },
            fail = { into.postValue(LikedData(false, LikedPage())) },
            error = { into.postValue(null) })
    }
}
