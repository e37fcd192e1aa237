package com.galleza.soulmatch.track

import com.galleza.soulmatch.bean.TimelinePost
import lib.common.base.module.track.EventTracker

/** A post shown in a feed: its id and content type. */
class PostBasic(val postId: String, val type: String)

/** The posts a feed of [scene] showed, sent at once. */
class PostPresentTrack(private val scene: String) {
    val list = ArrayList<PostBasic>()

    fun send() = EventTracker.get(javaClass).track(null, "POST_PRESENT scene=$scene posts=${list.joinToString { it.postId }}")
}

/** What the user did with post of a feed of [scene]: [event] names it. */
open class PostTrack(private val event: String, private val scene: String) {
    protected var detail = ""
    private var postId = ""

    fun bind(post: TimelinePost) {
        postId = post.post.postId
    }

    fun send() = EventTracker.get(javaClass).track(null, "$event scene=$scene post=$postId$detail")
}

/** A post was opened; the entry is 1 from the recommend feed, 4 from the follow feed. */
class PostClickTrack(scene: String) : PostTrack("POST_CLICK", scene) {
    fun setEntry(entry: Int) {
        detail = " entry=$entry"
    }
}

class PostLikeClickTrack(scene: String) : PostTrack("POST_LIKE", scene)
