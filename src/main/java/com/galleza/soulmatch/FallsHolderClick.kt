/*
 * Handles a tap on a timeline feed card. It debounces the tap, opens the post detail screen, sends
 * a click track, and watches the post's like and comment counts so the card stays current. On the
 * recommend tab (tabType 0) it also passes recommendation context to the detail screen and reports
 * the clicked position in the background. The holder's timelineLiveData and timelineCache keep the
 * observation between clicks.
 */
package com.galleza.soulmatch

import android.view.View
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.galleza.common.util.CoroutineViewBinder
import app.shared.core.report.PostSocialParam
import lib.app.core.api.TimelineApi
import app.shared.core.repository.user.timeline.TimelineObserveUtils
import com.galleza.common.util.ViewClickUtils
import com.galleza.soulmatch.repository.entity.UserTimelineEntity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.track.PostClickTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FallsHolderClick(private val holder: TimelineFragment.TimelineAdapter.FallsHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        // The first debounce is on the tapped view itself, before any coroutine starts.
        val isFastClick = ViewClickUtils.isFastClick(view)
        if (isFastClick) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            val fragment = holder.adapter.fragment
            // A second debounce, keyed on the fragment's ViewPager, is checked inside the
            // coroutine.
            val isFastClick = ViewClickUtils.isFastClick(
                    fragment.view?.findViewById<ViewPager>(R.id.timelineViewPager))
            if (isFastClick) {
                return@launch
            }
            if (fragment.tabType == 0) {
                val comeFrom = PostSocialParam.comeFrom(holder.uid)
                // Recommend-tab context for the detail screen: scene "momentsRec", the post id,
                // the adapter position, the comeFrom value built from the holder's uid, and the
                // item's token and expr.
                val initParam = MiddleGroundParam(
                        "momentsRec",
                        holder.item().post.postId,
                        holder.adapterPosition,
                        comeFrom,
                        holder.item().token,
                        holder.item().expr
                        )
                TimelinePostActivity.Launcher(
                    view.context,
                    holder.item(),
                    initParam
                )
                        .start()
                val scope = GlobalScope
                // Reports the clicked position off the main thread. Exceptions are swallowed, so a
                // failed report never interrupts the click.
                scope.launch(Dispatchers.Default) {
                    try {
                        TimelineApi.postPosition(initParam.sceneId, initParam.itemId,
                            initParam.position, initParam.behaviorValue, initParam.token, initParam.expr)
                    }catch (le:Exception){
                        // reporting failures are ignored
                    }
                    scope.launch(Dispatchers.Main) {
                    }
                }
            }else{
                TimelinePostActivity.Launcher(
                        view.context,
                        holder.item()
                )
                        .start()
            }
            // tabType 0 gives scene "dynaRecommend" with entry 1. Any other tab gives "dynaFollow"
            // with entry 4.
            val sceneId = if (fragment.tabType == 0) {
                "dynaRecommend"
            } else {
                "dynaFollow"
            }
            val track = PostClickTrack(sceneId)
            track.bind(holder.item())
            track.setEntry(if (fragment.tabType == 0) 1 else 4)
            track.send()
            val liveData = holder.timelineLiveData
            val init = (liveData?.value as UserTimelineEntity?)
            // A new observer is registered only when there is no live data, it holds no value yet,
            // or its value belongs to a different user or post.
            if (liveData == null
                    || init == null
                    || init.uid != holder.uid
                    || init.postId != holder.item().post.postId) {
                val post = holder.item().post
                // Copies only the changed like or comment fields into the post and refreshes just
                // that part of the card. Null emissions are ignored.
                val observer = Observer<UserTimelineEntity> { data ->
                    if (data != null) {
                        if (post.likeStatus != data.likeStatus
                                || post.likeCount != data.likeNum) {
                            post.likeStatus = data.likeStatus
                            post.likeCount = data.likeNum
                            holder.updateLike(post)
                        }
                        if (post.commentCount != data.commentNum) {
                            post.commentCount = data.commentNum
                            holder.updateCommentCount(post)
                        }
                    }
                }
                val timelineLiveData = TimelineObserveUtils.observe(
                        UserModelRepositoryGlue.getTimelineData(holder.uid),
                        holder.timelineCache, post.postId, observer)
                // Stored in timelineCache under "timeline" and on the holder, so the next click on
                // the same user and post reuses it.
                holder.timelineCache.put("timeline", timelineLiveData)
                holder.timelineLiveData = timelineLiveData
            }
        }
        // The launched job is handed, with the tapped view, to
        // CoroutineViewBinder.bindInVisibility.
        CoroutineViewBinder.bindInVisibility(job, view)
    }
}
