// Stand-in for SVGAPlayer (com.opensource.svgaplayer): loads an animation from the app's assets.
// It checks that the asset can be read and hands back an entity with the player's default timing
// (20 frames at 20 fps); it does not decode the drawing.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper

class SVGAParser(context: Context) {
    private val context = context.applicationContext ?: context
    private val main = Handler(Looper.getMainLooper())

    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    fun decodeFromAssets(name: String, callback: ParseCompletion) {
        val readable = runCatching { context.assets.open(name).use { it.read() >= 0 } }.getOrDefault(false)
        main.post { if (readable) callback.onComplete(SVGAVideoEntity(20, 20)) else callback.onError() }
    }
}
