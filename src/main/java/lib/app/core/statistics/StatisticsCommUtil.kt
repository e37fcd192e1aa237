package lib.app.core.statistics

import com.galleza.common.util.Logger2

/** The fields every statistics report of user [uid] carries. */
object CommonParams {
    fun getCommonParams(uid: Int): Map<String, String> = mapOf("uid" to uid.toString(), "platform" to "android")
}

/**
 * Reports what a user did with a recommended post (like, unlike, a tap on its content); the recommendation back end
 * is not part of the app, so it goes to the log, as MiddleGroundReporter's clicks do.
 */
object StatisticsCommUtil {
    fun reportLike(scene: String, id: String, pos: Int, params: Map<String, String>, token: String, expr: String) =
        report("like", scene, id, pos, params, token, expr)

    fun reportUnlike(scene: String, id: String, pos: Int, params: Map<String, String>, token: String, expr: String) =
        report("unlike", scene, id, pos, params, token, expr)

    fun reportContentClick(scene: String, id: String, pos: Int, params: Map<String, String>, token: String, expr: String) =
        report("content_click", scene, id, pos, params, token, expr)

    private fun report(kind: String, scene: String, id: String, pos: Int, params: Map<String, String>, token: String, expr: String) =
        Logger2.i("statistics $kind $scene: $id at $pos $params (token $token, expr $expr)")
}
