package app.main.core.track.sender

import com.galleza.common.util.Logger2
import com.galleza.soulmatch.util.getGson

/** Sends a track bean to the analytics log; the analytics back end is not part of the app, so it is written to the log. */
object TrackSender {
    fun send(track: Any) {
        Logger2.i("track ${track.javaClass.simpleName}: ${getGson().toJson(track)}")
    }
}
