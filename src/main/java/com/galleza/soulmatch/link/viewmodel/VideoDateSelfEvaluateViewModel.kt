/*
 * Loads a user's evaluation tags for video dates and deletes chosen ones. reqEvaluateTag fetches
 * the first like page and stores it in evaluateInfo. It then starts background loops that stream
 * the later like pages and all dislike pages into two unlimited channels, each ending with an
 * empty list. Consumers drain those channels, while refreshNum re-fetches only the first like page
 * to update evaluateInfo.
 */
package com.galleza.soulmatch.link.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.link.call.EvaluateDeleteRequest
import app.link.call.EvaluateInfo
import app.link.call.TagBean
import app.link.call.VideoAppointmentApi
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.util.reqViewModel
import com.cynorex.network.RetrofitManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class VideoDateSelfEvaluateViewModel : BaseViewModel() {
    /**
     * Pages of tags, kept until the page's holder takes them; an empty list ends them.
     */
    val likeTags = Channel<List<TagBean>>(Channel.UNLIMITED)
    val dislikeTags = Channel<List<TagBean>>(Channel.UNLIMITED)

    val evaluateInfo = MutableLiveData<EvaluateInfo>()

    // Pages through the dislike tags until there is no next page or a request fails.
    private fun startDislikeFlow() {
        viewModelScope.launch(Dispatchers.Default) {
            var start = 0
            while (start >= 0) {
                // A failed request maps to null through the exception handler, as does a null data
                // field, and either one breaks the loop; the empty end marker is still sent
                // afterwards.
                val it = RetrofitManager.syncRequest(VideoAppointmentApi::class.java, {
                    getEvaluateTags(
                        likeType = 0,
                        start = start
                    )
                }, {
                    it.data
                }, exception = {
                    null
                }) ?: break
                dislikeTags.send(it.tags)
                start = if (it.hasNext) it.nextStart else -1
            }
            dislikeTags.send(emptyList())
        }
    }

    // Pages through the remaining like tags, beginning at the given offset.
    private fun startLikeFlow(nextStart: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            var start = nextStart
            // Unlike the dislike loop, this one needs a positive offset, since offset 0 is the
            // page reqEvaluateTag already sent; a nextStart of 0 or below sends only the end
            // marker.
            while (start > 0) {
                val it = RetrofitManager.syncRequest(VideoAppointmentApi::class.java, {
                    getEvaluateTags(
                        likeType = 1,
                        start = start
                    )
                }, {
                    it.data
                }, exception = {
                    null
                }) ?: break
                likeTags.send(it.tags)
                start = if (it.hasNext) it.nextStart else -1
            }
            likeTags.send(emptyList())
        }
    }

    fun delEvaluate(ids: List<Int>, success: () -> Unit, fail: (code: Int?, msg: String) -> Unit) {
        reqViewModel(VideoAppointmentApi::class.java, {
            deleteEvaluate(EvaluateDeleteRequest(ids))
        }, {
            success()
        }, {
            // A null message becomes an empty string, so fail always receives a String.
            fail(it.code, it.msg ?: "")
        })
    }

    fun refreshNum() {
        reqViewModel(VideoAppointmentApi::class.java, {
            getEvaluateTags(likeType = 1, start = 0)
        }, { result ->
            result.data?.let {
                // Only a non-null data payload replaces the value, and its tags are not sent to
                // either channel.
                evaluateInfo.value = it
            }
        })
    }

    fun reqEvaluateTag() {
        reqViewModel(VideoAppointmentApi::class.java, {
            getEvaluateTags(likeType = 1, start = 0)
        }, { result ->
            result.data?.let {
                // send suspends, so it runs in its own coroutine.
                viewModelScope.launch(Dispatchers.Default) {
                    likeTags.send(it.tags)
                    // With no further page the end marker is sent right away; otherwise
                    // startLikeFlow sends it after its last page.
                    if (!it.hasNext) likeTags.send(emptyList())
                }
                if (it.hasNext) {
                    startLikeFlow(it.nextStart)
                }
                startDislikeFlow()
                evaluateInfo.value = it
            }
        })
    }
}
