package com.quavatro.meelivevideo

import android.content.Context
import android.net.Uri
import android.view.Surface
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Plays a pulled stream or a cached video file into a Surface. Setting a source makes a new [ijkMediaPlayer] and
 * prepares it in the background; a [start] before it is prepared starts it once it is.
 */
open class VideoPlayer(context: Context) {
    private val context: Context = context.applicationContext

    /** The player of the current source, null before one is set and after [release]. */
    var ijkMediaPlayer: IjkMediaPlayer? = null
        private set

    private var surface: Surface? = null
    private var prepared = false
    private var stopped = false
    private var startWhenPrepared = false
    private var volume = 1f
    private var muted = false
    private var audioSid = 0
    private var sizeListener: VideoEvent.VideoSizeChangedListener? = null
    private var eventListener: VideoEvent.EventListener? = null

    val isPlaying: Boolean
        get() = prepared && ijkMediaPlayer?.isPlaying == true

    /** Plays the stream at [url] from the next [start], repeating it when [looping]. */
    fun setStreamUrl(url: String?, looping: Boolean) {
        open(url ?: return)
        ijkMediaPlayer?.isLooping = looping
    }

    /** Plays the cached video [vid] from the file [path] at once. */
    open fun playCache(vid: String?, path: String?) {
        open(path ?: return)
        start()
    }

    private fun open(source: String) {
        ijkMediaPlayer?.release()
        prepared = false
        stopped = false
        startWhenPrepared = false
        val player = IjkMediaPlayer()
        if (audioSid > 0) player.audioSessionId = audioSid
        player.setDataSource(context, Uri.parse(source))
        player.setSurface(surface)
        player.setOnVideoSizeChangedListener { _, width, height -> sizeListener?.OnVideoSizeChanged(width, height) }
        player.setOnInfoListener { _, what, _ ->
            eventListener?.onVideoEvent(what)
            false
        }
        player.setOnPreparedListener {
            synchronized(this) {
                prepared = true
                applyVolume()
                if (startWhenPrepared) it.start()
            }
        }
        ijkMediaPlayer = player
        player.prepareAsync()
    }

    open fun start() {
        val player = ijkMediaPlayer ?: return
        synchronized(this) {
            if (prepared) player.start() else startWhenPrepared = true
            if (stopped) {
                stopped = false
                player.prepareAsync()
            }
        }
    }

    open fun pause() {
        startWhenPrepared = false
        if (prepared) ijkMediaPlayer?.pause()
    }

    open fun stop() {
        startWhenPrepared = false
        if (prepared) {
            ijkMediaPlayer?.stop()
            stopped = true
        }
        prepared = false
    }

    open fun release() {
        ijkMediaPlayer?.release()
        ijkMediaPlayer = null
        prepared = false
        startWhenPrepared = false
    }

    /** Draws the video into [surface]; null detaches it. */
    open fun setDisplay(surface: Surface?) {
        this.surface = surface
        ijkMediaPlayer?.setSurface(surface)
    }

    fun setAllVolume(volume: Float) {
        this.volume = volume
        applyVolume()
    }

    fun setAudioMute(mute: Boolean) {
        muted = mute
        applyVolume()
    }

    /** Plays the next source in the audio session [sid] (the call's record session); 0 is none. */
    fun setAudioSID(sid: Int) {
        audioSid = sid
    }

    /** [listener] gets the player's info codes (MediaPlayer.MEDIA_INFO_*: rendering started, buffering...). */
    fun setEventListener(listener: VideoEvent.EventListener?) {
        eventListener = listener
    }

    fun setVideoSizeChangedListener(listener: VideoEvent.VideoSizeChangedListener?) {
        sizeListener = listener
    }

    private fun applyVolume() {
        val v = if (muted) 0f else volume
        ijkMediaPlayer?.setVolume(v, v)
    }
}
