/*
 * Loads the barrage tag list for a video date's appointment and publishes it through the barrage
 * LiveData for the screen to observe.
 */
package com.galleza.soulmatch.link.viewmodel

import androidx.lifecycle.MutableLiveData
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.link.model.VideoAppointmentInfoBean
import com.galleza.soulmatch.util.reqViewModelDefaults
import app.link.call.TagBean
import app.link.call.VideoAppointmentApi

/**
 * 视频交友预约信息页面viewModel
 */
class VideoDateDetailViewModel : BaseViewModel() {
    var videoDetail: VideoAppointmentInfoBean? = null
    val barrage = MutableLiveData<List<TagBean>>()


    fun reqBarrage() {
        // The order id is read when the request runs, so set videoDetail first; a null detail or
        // id sends -1, and exceptions are ignored, leaving barrage unchanged.
        reqViewModelDefaults(api = VideoAppointmentApi::class.java, onApiReq = {
            val orderId = videoDetail?.orderId() ?: -1
            // 缺省值-1 无实际意义都可以不取到
            getBarrageList(orderId)
        }, successOp = {
            barrage.value = it.data()?.barrages
        }, exceptionOp = {
            // 忽略异常
        })
    }
}
