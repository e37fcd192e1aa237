/*
 * One VideoPlayer is created on the first play and reused until release. The last url given to
 * play decides whether play sets the stream again or resumes it. play hands the texture's surface
 * to the player, now or once it exists, sets the stream and its listeners only for a new url, then
 * starts and fires onPlayStart. pause and release clear isPlaying and fire their own callbacks,
 * and toggle chooses between pause and play by isPlaying.
 */
package com.galleza.soulmatch.player

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import com.galleza.soulmatch.custom.TextureRenderView
import com.quavatro.meelivevideo.VideoEvent
import com.quavatro.meelivevideo.VideoPlayer

/** Plays one video at a time into a [TextureRenderView] through [VideoPlayer], telling when it starts, renders and ends. */
class VideoPlayerUtils {
    private var player: VideoPlayer? = null
    /**
     * The url the stream was last set to. It is empty before the first play and after release, so
     * the next play sets the stream again.
     */
    private var url = ""
    private var onPlayEnd: (() -> Unit)? = null
    private var onPlayStart: (() -> Unit)? = null
    private var onRenderStart: (() -> Unit)? = null
    private var onPause: (VideoPlayerUtils.() -> Unit)? = null
    private var onStop: (VideoPlayerUtils.() -> Unit)? = null
    private var onToggle: (VideoPlayerUtils.() -> Unit)? = null

    var isPlaying = false
        private set

    /** The post screen's name for [setOnPlayStartListener]. */
    fun setOnStart(listener: VideoPlayerUtils.() -> Unit) = setOnPlayStartListener { listener() }

    fun setOnPause(listener: VideoPlayerUtils.() -> Unit) {
        onPause = listener
    }

    fun setOnStop(listener: VideoPlayerUtils.() -> Unit) {
        onStop = listener
    }

    fun setOnToggle(listener: VideoPlayerUtils.() -> Unit) {
        onToggle = listener
    }

    /** Pauses [url] when it plays, else plays it into [view]. */
    fun toggle(url: String, view: TextureRenderView?) {
        // The choice rests on isPlaying alone, so the url matters only when nothing is playing.
        if (isPlaying) pause() else play(url, view)
        onToggle?.invoke(this)
    }

    fun setOnPlayEndListener(listener: () -> Unit) {
        onPlayEnd = listener
    }

    fun setOnPlayStartListener(listener: () -> Unit) {
        onPlayStart = listener
    }

    fun setOnRenderStartListener(listener: () -> Unit) {
        onRenderStart = listener
    }

    /** Plays [url] into [view], going on from where it paused when the url is the one paused. */
    fun play(url: String, view: TextureRenderView?) {
        // For a blank url or a null view nothing happens, and onPlayStart does not fire.
        if (url.isBlank() || view == null) return
        // The player is built with the context of the first view it plays into and kept for later
        // calls.
        val player = player ?: VideoPlayer(view.context).also { player = it }
        // If the texture exists its surface is used at once. Otherwise the listener hands it over
        // when the texture is created.
        if (view.isAvailable) {
            player.setDisplay(Surface(view.surfaceTexture))
        } else {
            view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) =
                    player.setDisplay(Surface(surface))

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

                // The player is detached from the surface first. Returning true lets the
                // TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    player.setDisplay(null)
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
        }
        // The same url as last time skips setting the stream, so start goes on from the point
        // where pause stopped it.
        if (url != this.url) {
            this.url = url
            player.setVideoSizeChangedListener(object : VideoEvent.VideoSizeChangedListener {
                override fun OnVideoSizeChanged(width: Int, height: Int) {
                    // The resize is posted to the view rather than done inside the player's
                    // callback.
                    view.post { view.setVideoSize(width, height) }
                }
            })
            player.setEventListener { if (it == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) onRenderStart?.invoke() }
            player.setStreamUrl(url, false)
            // When ijkMediaPlayer is null no completion listener is set, and onPlayEnd does not
            // fire for this url.
            player.ijkMediaPlayer?.setOnCompletionListener { onPlayEnd?.invoke() }
        }
        player.start()
        isPlaying = true
        onPlayStart?.invoke()
    }

    fun pause() {
        player?.pause()
        isPlaying = false
        onPause?.invoke(this)
    }

    /**
     * The player is dropped and url cleared, so the next play builds a new player and sets the
     * stream.
     */
    fun release() {
        player?.release()
        player = null
        url = ""
        isPlaying = false
        onStop?.invoke(this)
    }
}
