/*
 * Gifts wait in arrival order. A visible view means a gift is on show, so play starts the chain
 * only when the view is hidden. Each playNext shows the next gift's text and posts itself PLAY_MS
 * later. An empty queue hides the view.
 */
package com.galleza.soulmatch.presenter

import android.view.View
import com.galleza.soulmatch.bean.GiftBean
import com.galleza.soulmatch.view.SpineControlView

/** Plays received gifts on [spineView] one after another, each for [PLAY_MS]. */
class PGiftPlay(private val spineView: SpineControlView) {
    private val queue = ArrayDeque<GiftBean>()
    private val next = Runnable { playNext() }

    init {
        spineView.visibility = View.GONE
    }

    fun play(gift: GiftBean) {
        queue.addLast(gift)
        // While visible, the runnable already posted picks up the new gift.
        if (spineView.visibility != View.VISIBLE) playNext()
    }

    private fun playNext() {
        val gift = queue.removeFirstOrNull()
        if (gift == null) {
            stopPlay()
            return
        }
        spineView.text = "${gift.name} x${gift.num}"
        spineView.visibility = View.VISIBLE
        // For example, three queued gifts show for 9 s in all, and the view is hidden on the
        // fourth run.
        spineView.postDelayed(next, PLAY_MS)
    }

    /** Stops the gift playing now; the queued ones stay. */
    fun stopPlay() {
        // The next call to play restarts playback with the oldest gift still queued.
        spineView.removeCallbacks(next)
        spineView.visibility = View.GONE
    }

    fun clear() {
        queue.clear()
        stopPlay()
    }

    fun release() = clear()

    companion object {
        private const val PLAY_MS = 3000L
    }
}
