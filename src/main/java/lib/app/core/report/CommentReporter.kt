package lib.app.core.report

import com.galleza.common.util.Logger2

/** Reports comment actions on a recommended post; the recommendation back end is not part of the app, so they go to the log. */
object CommentReporter {
    fun reportReply(sceneId: String, itemId: String, position: Int, content: String, token: String, expr: String) =
        Logger2.i("comment reply $sceneId: $itemId at $position $content (token $token, expr $expr)")

    fun reportDelete(sceneId: String, itemId: String, position: Int, content: String, token: String, expr: String) =
        Logger2.i("comment delete $sceneId: $itemId at $position $content (token $token, expr $expr)")
}
