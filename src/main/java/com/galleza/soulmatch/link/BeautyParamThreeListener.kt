/*
 * Scales each seek bar change to progress over max and sets beauty parameter 3 on the video
 * manager.
 */
package com.galleza.soulmatch.link

import android.widget.SeekBar

internal class BeautyParamThreeListener(val runnable: LinkBeautySettingRunnable):
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val ratio = progress.toFloat()/seekBar.max
        // Touch start and stop do nothing, so only progress changes reach the manager.
        VideoLinkOne2OneActivity.getVideoManager(runnable.activity)?.setParamBeauty(3,ratio)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

}
