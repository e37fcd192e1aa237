package com.quavatro.meelivevideo

/** Engine events reported to the app. */
object VideoEvent {
    /** Audio capture started; the record session id is then readable. */
    const val AUDIO_RECORD_STARTED = 2
    /** The local stream is being sent. */
    const val SEND_STARTED = 4096

    fun interface EventListener {
        fun onVideoEvent(event: Int)
    }

    interface VideoSizeChangedListener {
        fun OnVideoSizeChanged(width: Int, height: Int)
    }
}
