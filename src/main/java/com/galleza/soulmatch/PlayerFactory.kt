/*
 * Creates a VideoPlayerUtils whose start, pause and stop callbacks mark the activity's current
 * holder as playing or not. The holder is looked up when each callback fires, so the callbacks
 * follow whichever holder is current then. When there is none, they do nothing.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.player.VideoPlayerUtils

class PlayerFactory(private val activity: TimelinePostActivity) : () -> VideoPlayerUtils {
    override fun invoke(): VideoPlayerUtils {
        return VideoPlayerUtils().apply {
            setOnStart { TimelinePostActivity.getCurrentHolder(activity)?.setPlaying(true) }
            setOnPause { TimelinePostActivity.getCurrentHolder(activity)?.setPlaying(false) }
            setOnStop { TimelinePostActivity.getCurrentHolder(activity)?.setPlaying(false) }
            setOnToggle {
                // Controls are made visible when isPlaying reads false at toggle time, and hidden
                // when it reads true.
                TimelinePostActivity.getCurrentHolder(activity)?.setControlsVisible(!this.isPlaying)
            }
        }
    }
}
