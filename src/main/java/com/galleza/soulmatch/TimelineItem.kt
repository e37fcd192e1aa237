package com.galleza.soulmatch

/** A post shown in a feed, as the present tracks report it: [postType] is its content type. */
class TimelineItem(val postId: String, val postType: Int, val uid: Int, val token: String, val position: Int)
