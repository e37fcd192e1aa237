/*
 * Handles an action picked from a comment's long-press menu, and only action 2 does anything: it
 * deletes the comment. The delete request goes through reqViewModelScope with CommentApi. On
 * success, or on failure code 1103, the comment is removed from the activity, the list is
 * refreshed and a toast is shown. Separately, when the activity supplies middle-ground parameters,
 * a delete report is sent on the IO dispatcher.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.http.ApiPostCommentDeleteBean
import com.galleza.soulmatch.util.reqViewModelScope
import lib.app.core.api.CommentApi
import com.galleza.common.util.bind
import lib.app.core.report.CommentReporter
import lib.app.core.report.MessageEncoder
import com.galleza.common.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class CommentLongClickHandler(
    private val activity: TimelinePostActivity,
    private val data: CommentData
) : (Int) -> Unit {

    override fun invoke(action: Int) {
        // Action 2 deletes the comment
        if (action == 2) {
            // The request lambda gets the CommentApi instance and builds the delete bean from the
            // post and comment ids. Exceptions passed to workerFailure are handled by
            // DeleteCommentFailureHandler, apart from the failure callback.
            reqViewModelScope(activity, CommentApi::class.java, {
                it.deleteComment(
                    ApiPostCommentDeleteBean(
                        data.comment.postId,
                        data.comment.commentId
                    )
                )
            }, success = {
                TimelinePostActivity.removeComment(activity, data)
                TimelinePostActivity.refreshComments(activity, true)
                ToastUtils.show("该评论已删除")
            }, failure = {
                // 1103: the comment is already gone on the server, drop it locally as well
                if (it.code == 1103) {
                    TimelinePostActivity.removeComment(activity, data)
                    TimelinePostActivity.refreshComments(activity, true)
                }
                ToastUtils.show(it.message?.takeIf(String::isNotBlank) ?: "该评论已被TA删除了")
            }, workerFailure = DeleteCommentFailureHandler)
            // The report starts right after the request is issued, without waiting for its result.
            // It is skipped when getMiddleGroundParam returns null.
            TimelinePostActivity.getMiddleGroundParam(activity)?.let { param ->
                GlobalScope.launch(Dispatchers.IO) launchGlobalScope@{
                    try {
                        // A null comment text is encoded as an empty string, together with the
                        // commenter's uid.
                        val content = MessageEncoder.encode(data.comment.commentUser.uid, data.comment.content?.text ?: "")
                        CommentReporter.reportDelete(
                            param.sceneId,
                            param.itemId,
                            param.position,
                            content,
                            param.token,
                            param.expr
                        )
                    } catch (e: Exception) {

                    }
                    GlobalScope.launch(Dispatchers.Main) launchMainDispatcher@{

                    }
                }.bind(activity)
            }
        }
    }
}
