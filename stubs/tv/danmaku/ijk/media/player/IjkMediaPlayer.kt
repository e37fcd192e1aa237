// Stand-in: ijkplayer (the build the app's video module uses) is a native player library that can't be had here.
// This is android.media.MediaPlayer under its name, with the listener setters the app clears on release. Those three
// report native-only events (Inke stream messages, native invokes, codec selection) that MediaPlayer never raises.
package tv.danmaku.ijk.media.player

import android.media.MediaPlayer
import android.os.Bundle

class IjkMediaPlayer : MediaPlayer() {

    fun interface OnInkeMessageListener {
        fun onInkeMessage(what: Int, args: Bundle?)
    }

    fun interface OnNativeInvokeListener {
        fun onNativeInvoke(what: Int, args: Bundle?): Boolean
    }

    fun interface OnMediaCodecSelectListener {
        fun onMediaCodecSelect(mimeType: String?, profile: Int, level: Int): String?
    }

    private var inkeMessageListener: OnInkeMessageListener? = null
    private var nativeInvokeListener: OnNativeInvokeListener? = null
    private var mediaCodecSelectListener: OnMediaCodecSelectListener? = null

    fun setOnInkeMessageListener(listener: OnInkeMessageListener?) {
        inkeMessageListener = listener
    }

    fun setOnNativeInvokeListener(listener: OnNativeInvokeListener?) {
        nativeInvokeListener = listener
    }

    fun setOnMediaCodecSelectListener(listener: OnMediaCodecSelectListener?) {
        mediaCodecSelectListener = listener
    }
}
