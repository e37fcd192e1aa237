package com.galleza.soulmatch.http

/** A reply to [commentId] on [postId], answering the commenter [uid]. */
class ApiPostCommentReplyBean(val postId: String, val commentId: String, val uid: Int, val content: String)
