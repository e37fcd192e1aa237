/*
 * A VideoPlayer that moves start, pause, stop, cache playback and native start onto one
 * HandlerThread, using message codes 1, 3, 4, 2 and 6. All codes pass through sendIfNoMessage,
 * which drops a code already queued unless it is sent to the front, and refuses everything once
 * state reaches 3. handleMessage and release both lock on the VideoPlayer class object, so the
 * lock is shared by every instance and release cannot run in the middle of a message. After
 * release sets state 4, any message still running returns early and the thread is quit.
 */
package com.galleza.soulmatch.player

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.Surface

import com.quavatro.meelivevideo.VideoPlayer

import com.galleza.common.util.Logger2

import java.util.concurrent.atomic.AtomicInteger

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class AsyncVideoPlayer(context: Context) : VideoPlayer(context), Handler.Callback {

    // 0 idle, 1 playing, 2 paused, 3 stopped, 4 released
    val state by lazy {
        // Only handleMessage and release write this, and it only moves forward to 3 and 4.
        AtomicInteger(0)
    }

    val thread by lazy {
        HandlerThread("AsyncVideoPlayer-Thread").also {
            it.start()
        }
    }

    val handler by lazy {
        // The first access starts the thread through the lazy thread property, and the looper
        // lookup waits until that thread has one.
        Handler(thread.looper, this)
    }

    fun startPlaybackAsync() {
        // Code 6 starts the native player without changing state.
        postMessage(6)
    }

    fun postMessage(what: Int, front: Boolean = false) {
        val msg = Message.obtain(this.handler, what)
        this.sendIfNoMessage(msg, front)
    }

    fun sendIfNoMessage(msg: Message, front: Boolean = false) {
        // Nothing is sent while the thread id is not yet positive.
        if (thread.threadId <= 0) {
            return
        }
        // Once stopped or released, every later command is ignored, so a stop cannot be followed
        // by start.
        if (state.get() >= 3) {
            return
        }

        try {
            // If the same code is already pending, a normal send is dropped, while a front send
            // removes the pending one and requeues it first.
            if (!handler.hasMessages(msg.what)) {
                if (front) {
                    handler.sendMessageAtFrontOfQueue(msg)
                } else {
                    handler.sendMessage(msg)
                }
            } else if (front) {
                handler.removeMessages(msg.what)
                handler.sendMessageAtFrontOfQueue(msg)
            }
        } catch (e: Exception) {
            Logger2.error("AsyncVideoPlayer.sendIfNoMessage():" + e.message)
        }
    }

    override fun handleMessage(msg: Message?): Boolean {
        if (msg == null) {
            return false
        }
        if (state.get() >= 4) {
            return true
        }
        synchronized(VideoPlayer::class.java) {
            // 1 start, 2 play cache, 3 pause, 4 stop, 6 start the native player directly
            when (msg.what) {
                1 -> {
                    super.start()
                    state.set(1)
                }
                3 -> {
                    ijkMediaPlayer?.pause()
                    state.set(2)
                }
                4 -> {
                    // super.stop() is called only if not already stopped and a native player
                    // exists, and its exceptions are swallowed. State becomes 3 either way.
                    if (state.get() < 3) {
                        if (ijkMediaPlayer != null) {
                            try {
                                super.stop()
                            } catch (e: Exception) {
                            }
                        }
                    }
                    state.set(3)
                }
                6 -> {
                    ijkMediaPlayer?.start()
                }
                2 -> {
                    val vid = msg.data.getString("key_vid")
                    val path = msg.data.getString("key_path")
                    // A cache request with a blank vid or path is ignored.
                    if (!vid.isNullOrBlank() && !path.isNullOrBlank()) {
                        super.playCache(vid, path)
                    }
                }
            }
        }
        return true

    }

    override fun start() {
        postMessage(1)
    }

    override fun pause() {
        postMessage(3)
    }

    override fun stop() {
        postMessage(4)
    }

    override fun playCache(vid: String?, path: String?) {
        val msg = Message.obtain(handler, 2)
        val data = Bundle()
        data.putString("key_vid", vid)
        data.putString("key_path", path)
        msg.data = data
        // Because of the de-duplication, a second playCache sent while one is still queued is
        // dropped, and the first vid and path win.
        sendIfNoMessage(msg)
    }

    override fun release() {
        synchronized(VideoPlayer::class.java) {
            if (state.get() >= 4) {
                return
            }
            // Clearing the queue first keeps pending commands from reaching a player that is about
            // to be released.
            handler.removeCallbacksAndMessages(null)
            if (state.get() < 3) {
                if (ijkMediaPlayer != null) {
                    try {
                        super.stop()
                    } catch (e: Exception) {
                    }
                }
                state.set(3)
            }
            super.setDisplay(null as Surface?)
            // Setting 4 before super.release() makes any message handled afterwards return at
            // once.
            state.set(4)
            val mp: IjkMediaPlayer?
            mp = ijkMediaPlayer
            try {
                super.release()
            } catch (exception: Exception) {
            }

            if (mp != null) {
                mp.setOnInkeMessageListener(null)
                mp.setOnErrorListener(null)
                mp.setOnCompletionListener(null)
                mp.setOnNativeInvokeListener(null)
                mp.setOnMediaCodecSelectListener(null)
            }
            thread.quitSafely()
        }
    }


}
