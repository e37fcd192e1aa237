package app.client.core.report

import com.galleza.common.util.Logger2

/**
 * Reports what a user did with a recommended profile (message, voice link, video chat); the recommendation back end
 * is not part of the app, so it goes to the log, as MiddleGroundReporter's clicks do.
 */
object BehaviorReporter {
    fun reportMessage(sceneId: String, itemId: String, position: Int, behaviorValue: String, token: String, expr: String) =
        report("message", sceneId, itemId, position, behaviorValue, token, expr)

    fun reportLink(sceneId: String, itemId: String, position: Int, behaviorValue: String, token: String, expr: String) =
        report("link", sceneId, itemId, position, behaviorValue, token, expr)

    fun reportVideoChat(sceneId: String, itemId: String, position: Int, behaviorValue: String, token: String, expr: String) =
        report("video_chat", sceneId, itemId, position, behaviorValue, token, expr)

    private fun report(kind: String, sceneId: String, itemId: String, position: Int, behaviorValue: String, token: String, expr: String) {
        Logger2.i("behavior $kind $sceneId: $itemId at $position ($behaviorValue, token $token, expr $expr)")
    }
}
