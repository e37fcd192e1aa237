package com.galleza.soulmatch.bean

import com.galleza.soulmatch.repository.entity.TimelineContent
import com.galleza.soulmatch.repository.entity.UserTimelineEntity

/**
 * A post: its author [uid], content, likes ([likeStatus] 1: the reader liked it) and comment count, as the feed and
 * the post page show them.
 */
class TimelinePostBean(
    val postId: String = "",
    val uid: Int = 0,
    val content: TimelineContent = TimelineContent(),
    var likeStatus: Int = 0,
    var likeCount: Int = 0,
    var commentCount: Int = 0,
    val createTime: Long = 0
) {
    /** The counts as the author's store keeps them, for the screens that show this post. */
    fun toEntity() = UserTimelineEntity(uid, postId, likeStatus, likeCount, commentCount)
}
