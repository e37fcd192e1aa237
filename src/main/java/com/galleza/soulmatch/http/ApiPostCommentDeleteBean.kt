/*
 * Identifies the comment to delete by its post id and comment id.
 */
package com.galleza.soulmatch.http

class ApiPostCommentDeleteBean(val postId: String, val commentId: String)
