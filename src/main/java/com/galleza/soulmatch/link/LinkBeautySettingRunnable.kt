/*
 * Shows the beauty settings panel, wires its close button and enable toggle, and gives six seek
 * bars a starting position and a listener that forwards later changes to the video manager.
 * Progress is set before each listener is attached, so a listener created here does not receive
 * its bar's default. Each run() call sets the defaults again and replaces the listeners.
 */
package com.galleza.soulmatch.link

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import com.galleza.soulmatch.R
import com.galleza.common.util.bind
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LinkBeautySettingRunnable(val activity: VideoLinkOne2OneActivity) : Runnable {
    override fun run() {
        val linkBeautyLayout = activity.findViewById<LinearLayout>(R.id.link_beauty_setting)
        linkBeautyLayout.visibility = View.VISIBLE
        val link_beauty_setting_close = activity.findViewById<ImageView>(R.id.link_beauty_setting_close)
        // The close handler only hides the panel and looks the layout up again inside its
        // coroutine.
        link_beauty_setting_close.setOnClickListener {
            // Fast repeated taps on the close button are ignored.
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main){
                val linkBeautyLayout = activity.findViewById<LinearLayout>(R.id.link_beauty_setting)
                linkBeautyLayout.visibility = View.GONE
            }.bind(it)
        }
        // The toggle is checked before its new listener is attached, so that listener does not see
        // this initial state.
        activity.findViewById<CheckBox>(R.id.enable_beauty).isChecked = true
        activity.findViewById<CheckBox>(R.id.enable_beauty).setOnCheckedChangeListener(
            BeautyToggleListener(this)
        )
        // Each block sets a default fraction of the bar's max, truncated to int: max 100 with
        // 0.66f gives 66, while max 7 with 0.54f gives 3.78, which becomes 3.
        run {
            activity.findViewById<SeekBar>(R.id.ratio_smooth).progress =
                    (activity.findViewById<SeekBar>(R.id.ratio_smooth).max * 0.66f).toInt()
            activity.findViewById<SeekBar>(R.id.ratio_smooth)
                .setOnSeekBarChangeListener(BeautyParamOneListener(this))
        }

        // ratio_white starts at 86% of its max.
        run {
            activity.findViewById<SeekBar>(R.id.ratio_white).progress =
                    (activity.findViewById<SeekBar>(R.id.ratio_white).max * 0.86f).toInt()
            activity.findViewById<SeekBar>(R.id.ratio_white)
                .setOnSeekBarChangeListener(BeautyParamTwoListener(this))
        }

        // Multiplying by 1f puts ratio_pink at its full max.
        run {
            activity.findViewById<SeekBar>(R.id.ratio_pink).progress =
                    (activity.findViewById<SeekBar>(R.id.ratio_pink).max * 1f).toInt()
            activity.findViewById<SeekBar>(R.id.ratio_pink)
                .setOnSeekBarChangeListener(BeautyParamFourListener(this))
        }
        // ratio_redden starts at 40% and is wired to BeautyParamThreeListener, which sets beauty
        // parameter 3.
        run {
            activity.findViewById<SeekBar>(R.id.ratio_redden).progress =
                    (activity.findViewById<SeekBar>(R.id.ratio_redden).max * 0.4f).toInt()
            activity.findViewById<SeekBar>(R.id.ratio_redden)
                .setOnSeekBarChangeListener(
                    BeautyParamThreeListener(this)
                )
        }
        // ratio_thin starts at 54% and drives face-reshape slot 0.
        run {
            activity.findViewById<SeekBar>(R.id.ratio_thin).progress =
                    (activity.findViewById<SeekBar>(R.id.ratio_thin).max * 0.54f).toInt()
            activity.findViewById<SeekBar>(R.id.ratio_thin)
                .setOnSeekBarChangeListener(
                    BeautyParamFaceReshapeZeroListener(
                        this
                    )
                )
        }
        // ratio_enlarge starts at 32% and drives face-reshape slot 1.
        run {
            activity.findViewById<SeekBar>(R.id.ratio_enlarge).progress =
                    (activity.findViewById<SeekBar>(R.id.ratio_enlarge).max * 0.32f).toInt()
            activity.findViewById<SeekBar>(R.id.ratio_enlarge)
                .setOnSeekBarChangeListener(
                    BeautyParamFaceReshapeOneListener(
                        this
                    )
                )
        }

    }

}
