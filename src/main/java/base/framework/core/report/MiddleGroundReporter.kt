package base.framework.core.report

import com.galleza.common.util.Logger2

/** Reports a click on a recommended item; the recommendation back end is not part of the app, so it goes to the log. */
object MiddleGroundReporter {
    fun report(sceneId: String, itemId: String, position: Int, behaviorValue: String, token: String, expr: String) {
        Logger2.i("middle ground $sceneId: $itemId at $position ($behaviorValue, token $token, expr $expr)")
    }
}
