/*
 * Sends every seek bar change to the video manager as face-reshape slot 0, scaled as progress over
 * max.
 */
package com.galleza.soulmatch.link

import android.widget.SeekBar

internal class BeautyParamFaceReshapeZeroListener(val runnable: LinkBeautySettingRunnable):
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val ratio = progress.toFloat()/seekBar.max
        // If no video manager is returned, the change is silently dropped.
        VideoLinkOne2OneActivity.getVideoManager(runnable.activity)?.setParamFaceReshape(0,ratio)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
