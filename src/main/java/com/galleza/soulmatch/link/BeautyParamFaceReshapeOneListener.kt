/*
 * Turns each seek bar change into a 0–1 ratio and passes it to the activity's video manager as
 * face-reshape slot 1.
 */
package com.galleza.soulmatch.link

import android.widget.SeekBar

internal class BeautyParamFaceReshapeOneListener(val runnable: LinkBeautySettingRunnable) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Float division, so progress 32 of max 100 gives 0.32 rather than 0.
        val ratio = progress.toFloat()/seekBar.max
        VideoLinkOne2OneActivity.getVideoManager(runnable.activity)?.setParamFaceReshape(1,ratio)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
