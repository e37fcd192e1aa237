package app.base.common.track

import com.galleza.common.util.Logger2

/** Reports a recommended item shown in [scene]; the recommendation back end is not part of the app, so it goes to the log. */
object RecTracker {
    fun track(scene: String, itemId: String, uid: Int, type: String, token: String, position: Int) =
        Logger2.i("rec $scene: $type $itemId of $uid at $position (token $token)")
}

/** The report names of a post's content types (TimelineContent.type). */
object TrackTypes {
    fun nameOf(type: Int): String = when (type) {
        1 -> "image"
        2 -> "video"
        else -> "text"
    }
}
