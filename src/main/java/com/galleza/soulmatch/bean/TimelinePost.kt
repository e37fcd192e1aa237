package com.galleza.soulmatch.bean

import com.quavatro.ingkee.common.plugin.model.UserModel

/** One post of a feed: the post, its author, the author's family (null: none) and the recommendation's tags. */
class TimelinePost(
    val post: TimelinePostBean = TimelinePostBean(),
    val user: UserModel = UserModel(),
    val family: TimelineFamilyBean? = null,
    val token: String = "",
    val expr: String = ""
)

/** A page of a feed; [offset] is where the next page starts. */
class TimelineFeed(val list: List<TimelinePost> = emptyList(), val offset: Int = 0, val hasMore: Boolean = false)

/** The family a post's author belongs to, shown as the post's tag. */
class TimelineFamilyBean(val id: Int = 0, val name: String = "")
