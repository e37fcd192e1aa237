/*
 * Fetches the banners for one screen position through RetrofitManager on viewModelScope and
 * publishes them in LiveData that the page observes. Every outcome posts a list, so an observer
 * can hide the banner area when the list is empty.
 */
package com.galleza.soulmatch.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.BannerContent
import com.quavatro.ingkee.base.utils.ProguardKeep
import retrofit2.http.GET
import retrofit2.http.Query

/** The banners of a place in the app (7: the message list). */
interface BannerApi {
    /**
     * The uid default is evaluated on each call, so it follows whichever user is signed in at that
     * moment.
     */
    @GET("api/banner/list")
    suspend fun fetchBanners(
        @Query("position") position: Int,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<BannerListBean>
}

class BannerListBean(val banners: List<BannerContent>? = null) : ProguardKeep

/** The banners a page shows; none (an empty list) when the request fails. */
class BannerViewModel : ViewModel() {
    private val banners = MutableLiveData<List<BannerContent>?>()
    val bannerData: LiveData<List<BannerContent>?> get() = banners

    fun loadBannerData(position: Int) {
        // A success with null data or null banners also posts an empty list, so bannerData is null
        // only before the first response arrives.
        RetrofitManager.instance.request(BannerApi::class.java, { fetchBanners(position) },
            success = { banners.value = it.data?.banners.orEmpty() },
            fail = { banners.value = emptyList() }, error = { banners.value = emptyList() }, scope = viewModelScope)
    }
}
