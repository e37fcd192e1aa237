package com.galleza.soulmatch

import android.net.Uri
import android.view.View
import com.galleza.soulmatch.custom.TextureRenderView
import com.galleza.soulmatch.player.VideoPlayerUtils

/**
 * The media preview's one player, moved to whichever video item is in view: it plays that video into its texture,
 * hides the cover once frames are drawn and shows the status icon while paused.
 */
class PreviewPlayHolder {
    private val player = VideoPlayerUtils()
    private var cover: View? = null
    private var textureView: TextureRenderView? = null
    private var uri: Uri? = null
    private var statusIcon: View? = null

    init {
        player.setOnRenderStartListener { cover?.post { cover?.visibility = View.INVISIBLE } }
        player.setOnPlayEndListener { statusIcon?.post { statusIcon?.visibility = View.VISIBLE } }
    }

    fun bind(cover: View, textureView: TextureRenderView, uri: Uri) {
        if (textureView != this.textureView) pause()
        this.cover = cover.apply { visibility = View.VISIBLE }
        this.textureView = textureView
        this.uri = uri
    }

    fun setCoverView(view: View) {
        statusIcon = view
    }

    fun play() {
        player.play(uri?.toString() ?: return, textureView)
        statusIcon?.visibility = View.GONE
    }

    fun pause() {
        player.pause()
        statusIcon?.visibility = View.VISIBLE
    }

    fun release() {
        player.release()
        cover = null
        textureView = null
        statusIcon = null
    }
}
