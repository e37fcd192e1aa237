/*
 * Loads post-date evaluation info for a user and live session, and submits a finished evaluation.
 * Set userId and liveId before calling reqEvaluateInfo. uploadEvaluate reports back through the
 * caller's callbacks rather than LiveData, and passes an empty message when the response has none.
 */
package com.galleza.soulmatch.link.viewmodel

import androidx.lifecycle.MutableLiveData
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.util.reqViewModelDefaults
import app.link.call.EvaluateInfoBean
import app.link.call.EvaluateParam
import app.link.call.VideoAppointmentApi

class VideoDateEndEvaluateViewModel : BaseViewModel() {

    var userId = 0
    var liveId = ""
    var showingLike = false

    val evaluateInfo = MutableLiveData<EvaluateInfoBean>()
    var likeTags = ArrayList<String>()
    var dislikeTags = ArrayList<String>()


    fun reqEvaluateInfo() {
        reqViewModelDefaults(api = VideoAppointmentApi::class.java, onApiReq = {
            getEvaluateInfo(userId, liveId)
        }, successOp = {
            val data = it.data()
            if (data != null) {
                // Tags are cleared and then refilled before evaluateInfo is posted, so observers
                // see the current lists and repeated loads don't duplicate tags; null data skips
                // every update.
                likeTags.clear()
                dislikeTags.clear()
                likeTags.addAll(data.likeTags())
                dislikeTags.addAll(data.dislikeTags())
                evaluateInfo.value = data
            }
        })
    }

    fun uploadEvaluate(param: EvaluateParam, success: () -> Unit, fail: (code: Int?, msg: String) -> Unit) {
        reqViewModelDefaults(api = VideoAppointmentApi::class.java,
                onApiReq = { addEvaluate(param) },
                successOp = { success() },
                failedOp = { fail(it.code(), it.message() ?: "") }
        )
    }
}
