/*
 * Sends a reply report for a comment. It encodes the replied-to user's uid with the reply text and
 * passes the middle-ground scene, item, position, token and expr values to CommentReporter. Any
 * exception from encoding or reporting is caught, so run still reaches the launch on the main
 * dispatcher in the given scope.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.http.ApiPostCommentReplyBean
import lib.app.core.report.CommentReporter
import lib.app.core.report.MessageEncoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PostCommentReplyTask(
    private val scope: CoroutineScope,
    private val param: MiddleGroundParam,
    private val reply: Ref.ObjectRef<ApiPostCommentReplyBean>,
    private val text : String
) {
    fun run() {
        try {
            // reply.element must be set before run is called; a null element throws here, and the
            // catch below absorbs it.
            val content = MessageEncoder.encode(reply.element!!.uid, text)
            CommentReporter.reportReply(
                param.sceneId,
                param.itemId,
                param.position,
                content,
                param.token,
                param.expr
            )
        } catch (e: Exception) {

        }
        scope.launch(Dispatchers.Main) launchSubmitReplyTask@{

        }
    }
}
