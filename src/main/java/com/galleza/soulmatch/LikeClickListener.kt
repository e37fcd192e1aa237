/*
 * Toggles a post's like state when its like view is clicked. On the main dispatcher it sends like
 * or unlike through TimelineApi, adjusts postBean's count and status, refreshes the holder's like
 * display, plays the player only for a new like, and stores the post in the user's repository. In
 * the same coroutine, a like-click track event is sent for likes only, and like or unlike reports
 * go to the IO dispatcher. The launched job is passed to bindToView with the clicked view.
 */
package com.galleza.soulmatch

import android.view.View
import com.galleza.soulmatch.TimelineFragment.TimelineAdapter.FallsHolder
import com.galleza.soulmatch.bean.TimelinePost
import com.galleza.soulmatch.bean.TimelinePostBean
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.track.PostLikeClickTrack
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.app.core.api.TimelineApi
import com.galleza.common.util.bindToView as attachTo
import lib.app.core.player.play
import lib.app.core.statistics.CommonParams
import lib.app.core.statistics.StatisticsCommUtil
import com.galleza.common.util.ViewClickUtils

class LikeClickListener(private val holder: FallsHolder, private val postBean: TimelinePostBean, private val post: TimelinePost) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Rapid repeat clicks return here before any request or coroutine is started.
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            // liked is captured once, before the request, so every later branch uses the state at
            // tap time even if postBean changes meanwhile.
            val liked = postBean.likeStatus == 1
            reqSupervisorScopeDefaults(
                holder.adapter.fragment,
                TimelineApi::class.java,
                { api -> if (liked) api.unlike(postBean.postId) else api.like(postBean.postId) },
                {
                    // A liked post with likeCount 10 drops to 9 and gets likeStatus 0; an unliked
                    // post with 10 rises to 11 and gets likeStatus 1.
                    if (liked) {
                        postBean.likeCount = postBean.likeCount - 1
                    } else {
                        postBean.likeCount = postBean.likeCount + 1
                    }
                    postBean.likeStatus = if (liked) 0 else 1
                    // Only a new like calls bindLike with true and starts the player; an unlike
                    // just refreshes through updateLike.
                    if (!liked) {
                        holder.bindLike(postBean, true)
                        holder.player.play()
                    } else {
                        holder.updateLike(postBean)
                    }

                    // The updated bean is written back so the stored post matches the new count
                    // and status.
                    UserModelRepositoryGlue.of(holder.uid).updatePost(postBean.toEntity())
                },
                {
                    // Code 1100 is treated as already liked: the post is marked liked and the
                    // count goes up by one, so 5 becomes 6, whatever the tap was.
                    if (it.code == 1100) {
                        postBean.likeCount = postBean.likeCount + 1
                        postBean.likeStatus = 1
                        holder.bindLike(postBean, true)
                        holder.player.play()
                        UserModelRepositoryGlue.of(holder.uid).updatePost(postBean.toEntity())
                    }

                }
            )

            if (!liked) {
                // The track label is "dynaRecommend" for tabType 0 and "dynaFollow" for every
                // other tab.
                val postLikeClickTrack = PostLikeClickTrack(if (holder.adapter.fragment.tabType == 0) "dynaRecommend" else "dynaFollow")
                postLikeClickTrack.bind(post)
                postLikeClickTrack.send()
            }

            // Like and unlike reports go out only when tabType is 0.
            if (holder.adapter.fragment.tabType == 0) {
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val commonParams = CommonParams.getCommonParams(holder.uid)
                        if (liked) {
                            StatisticsCommUtil.reportUnlike("momentsRec", post.post.postId, holder.adapterPosition, commonParams, post.token, post.expr)
                        } else {
                            StatisticsCommUtil.reportLike("momentsRec", post.post.postId, holder.adapterPosition, commonParams, post.token, post.expr)
                        }
                    } catch (e: Exception) {
                    }
                    GlobalScope.launch(Dispatchers.Main) {}
                }
            }
        }
        job.attachTo(view)

    }
}
