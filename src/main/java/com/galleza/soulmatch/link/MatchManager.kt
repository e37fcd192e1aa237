package com.galleza.soulmatch.link

import androidx.fragment.app.FragmentActivity
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.link.model.VideoMatchModel

/**
 * The video call state of the match and call flows: a call is active from the moment a call request or an answer
 * goes through (or a waiting call is taken up) until the call ends; matching opens the match screen.
 */
object MatchManager {
    /** A video call (or the match that leads to it) is running. */
    var isMatching: Boolean = false

    /** A video (or [voice]) speed match, for the match screen to run. */
    fun videoMatchModel(voice: Boolean = false) = VideoMatchModel(voice)

    /** A call request or an answer went through ([active]) or failed. */
    fun setCallActive(active: Boolean) {
        isMatching = active
    }

    /** A waiting call was taken up. */
    fun setCalling(calling: Boolean) {
        isMatching = calling
    }

    /** The matched call ended and no new match follows. */
    fun onVideoMatchEnd() {
        Logger2.d("MatchManager onVideoMatchEnd")
        isMatching = false
    }

    /** Opens the match screen over [activity] for matches of [type] (1 voice, 2 video). */
    fun openMatch(activity: FragmentActivity, type: Int) {
        LinkMatchActivity.Starter(activity, type).start()
    }

    fun startMatch(activity: FragmentActivity, type: Int) = openMatch(activity, type)
}
