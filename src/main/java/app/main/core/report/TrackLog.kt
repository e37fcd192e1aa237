package app.main.core.report

import com.galleza.common.util.Logger2

/** Logs what the recommendation lists show (scene, item, position and the item's report tags). */
object TrackLog {
    fun logItemShow(scene: String, itemId: String, pos: Int, token: String?, expr: String?) {
        Logger2.i("item show $scene: $itemId at $pos (token $token, expr $expr)")
    }
}
