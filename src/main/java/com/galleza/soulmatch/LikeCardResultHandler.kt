/*
 * Handles a like result for a voice card feed item. When the result's data is present and its
 * heartbeat is not yet played, a mutual like (isLikeEach) first starts BothLikeActivity with the
 * fragment's activity and the card data. It then asks LikeService, through
 * reqSupervisorScopeDefaults on the fragment, to mark the heartbeat as played. Any error from that
 * request goes to LikeCardErrorIgnorer.
 */
package com.galleza.soulmatch

import base.framework.core.api.LikeService
import com.cynorex.network.ApiResult
import com.galleza.soulmatch.bean.VoiceCardFeedBean
import com.galleza.soulmatch.http.LikeCardBean
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults

class LikeCardResultHandler(
    private val fragment: VoiceCardFeedItemFragment,
    private val data: VoiceCardFeedBean
):(ApiResult<LikeCardBean>) ->Unit{

    override fun invoke(result: ApiResult<LikeCardBean>) {
        val likeCardBean = result.data()
            if (likeCardBean != null && !likeCardBean.isHeartBeatPlayed) {
                if (likeCardBean.isLikeEach) {
                    BothLikeActivity.start(fragment.activity, data)
                    // A null uid is sent as 0.
                    fragment.reqSupervisorScopeDefaults(
                        LikeService::class.java,
                        { it.markHeartBeatPlayed(data.uid ?: 0) },
                        onError = LikeCardErrorIgnorer
                    )
                }
            }
    }
}
