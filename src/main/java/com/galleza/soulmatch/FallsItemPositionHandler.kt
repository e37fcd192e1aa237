/*
 * Handles an index passed in from a post item: an index below realPosition opens the post's
 * content screen at that index and reports a content click on the IO dispatcher, and any other
 * index replays the item view's own click.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.TimelineFragment.TimelineAdapter.FallsHolder
import com.galleza.soulmatch.bean.TimelinePost
import com.galleza.soulmatch.bean.TimelinePostBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.app.core.statistics.CommonParams
import lib.app.core.statistics.StatisticsCommUtil

class FallsItemPositionHandler(private val holder: FallsHolder, private val realPosition: Int, private val postBean: TimelinePostBean, private val post: TimelinePost) :
    (Int) -> Unit {
    override fun invoke(p1: Int) {
        // With realPosition 3, index 2 opens content at position 2, while index 3 or more reaches
        // performClick.
        if (p1 < realPosition) {
            TimelinePostContentActivity.Launcher(holder.itemView.context, postBean.content, p1).start()
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val commonParams = CommonParams.getCommonParams(holder.uid)
                    // adapterPosition is read when this report runs on the IO dispatcher, not at
                    // the moment of the tap.
                    StatisticsCommUtil.reportContentClick("momentsRec", post.post.postId, holder.adapterPosition, commonParams, post.token, post.expr)
                } catch (e: Exception) {
                }
                GlobalScope.launch(Dispatchers.Main) {}
            }
        } else {
            holder.itemView.performClick()
        }

    }
}
