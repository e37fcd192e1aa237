package com.galleza.soulmatch.bean

/** A comment on a timeline post as the server sends it; a reply names the user it answers in [replyUser]. */
class TimelineComment(
    val postId: String = "",
    val commentId: String = "",
    val commentUser: User = User(),
    val replyUser: User? = null,
    val content: Content? = null
) {
    class User(val uid: Int = 0, val nick: String = "")

    class Content(val text: String? = null)
}
