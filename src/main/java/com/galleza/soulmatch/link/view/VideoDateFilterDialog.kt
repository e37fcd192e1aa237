/*
 * Shows a bottom dialog for choosing an age range and a location scope for video dates. The
 * current choices live in three fields that are read from `dateSp` when the dialog is created. The
 * slider listener and the checkbox clicks change only these fields and the on-screen widgets.
 * Pressing confirm writes the fields back to `dateSp`, passes them to
 * `mainPageViewModel.setFilter`, and then closes the dialog.
 */
package com.galleza.soulmatch.link.view

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.R
import com.galleza.soulmatch.link.viewmodel.VideoDateMainPageViewModel
import com.galleza.soulmatch.view.BottomBaseDialog
import com.google.android.material.slider.RangeSlider
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoDateFilterDialog constructor(
    fragmentActivity: FragmentActivity,
    private val mainPageViewModel: VideoDateMainPageViewModel
): BottomBaseDialog(fragmentActivity) {

    /**
     * Loaded once, when the dialog is built, with 51 and 17 as the defaults. Slider changes are
     * not stored until confirm is pressed, so closing the dialog any other way leaves `dateSp`
     * unchanged.
     */
    private var ageHigh = VideoDateMainPageViewModel.dateSp.get("age_high", 51)
    private var ageLow = VideoDateMainPageViewModel.dateSp.get("age_low", 17)
    private var location = VideoDateMainPageViewModel.dateSp.get("location", "province")

    override fun setupContent(parent: FrameLayout) {
        View.inflate(context, com.galleza.deep.R.layout.dialog_video_date_filter, parent)
        // The thumbs are set before the listener is added. The listener also ignores changes that
        // do not come from the user.
        parent.findViewById<RangeSlider>(R.id.videoDateAgeSeekBar).values = listOf(ageLow.toFloat(), ageHigh.toFloat())
        parent.findViewById<RangeSlider>(R.id.videoDateAgeSeekBar).addOnChangeListener(AgeSliderListener(parent, this))
        parent.findViewById<TextView>(R.id.videoDateConfirm).setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
            // Saves the choices before passing them to the view model, then dismisses. The saved
            // values come back the next time the dialog opens.
            val job = GlobalScope.launch(Dispatchers.Main) {
                VideoDateMainPageViewModel.dateSp.put("age_high", false, ageHigh)
                VideoDateMainPageViewModel.dateSp.put("age_low", false, ageLow)
                VideoDateMainPageViewModel.dateSp.put("location", false, location)
                mainPageViewModel.setFilter(ageLow..ageHigh, location)
                dismiss()
            }
            CoroutineViewBinder.bind(job, view)
        }
        parent.findViewById<CheckBox>(R.id.videoDateProvince).setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) { updateCheckBoxes(); return@setOnClickListener }
            val job = GlobalScope.launch(Dispatchers.Main) {
                location = "province"
                updateCheckBoxes()
            }
            CoroutineViewBinder.bind(job, view)
        }
        parent.findViewById<CheckBox>(R.id.videoDateUnlimited).setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) { updateCheckBoxes(); return@setOnClickListener }
            val job = GlobalScope.launch(Dispatchers.Main) {
                location = "unlimited"
                updateCheckBoxes()
            }
            CoroutineViewBinder.bind(job, view)
        }
        updateAgeText()
        updateCheckBoxes()
    }

    private fun updateAgeText() {
        // 17 and 51 are treated as the open ends of the range. Only a bound that has moved away
        // from its default appears in the label.
        parent.findViewById<TextView>(R.id.videoDateAgeText).text = when {
            ageHigh == 51 && ageLow == 17 -> "不限"
            ageHigh == 51 && ageLow != 17 -> "${ageLow}岁以上"
            ageHigh != 51 && ageLow == 17 -> "${ageHigh}岁以下"
            else -> "${ageLow}岁-${ageHigh}岁"
        }
    }

    private fun updateCheckBoxes() {
        // Any other `location` value leaves both boxes as they are.
        when(location) {
            "province" -> {
                parent.findViewById<CheckBox>(R.id.videoDateUnlimited).isChecked = false
                parent.findViewById<CheckBox>(R.id.videoDateProvince).isChecked = true
            }
            "unlimited" -> {
                parent.findViewById<CheckBox>(R.id.videoDateUnlimited).isChecked = true
                parent.findViewById<CheckBox>(R.id.videoDateProvince).isChecked = false
            }
        }
    }

    /**
     * Taps outside do not close the dialog. The confirm click is the path here that calls
     * `dismiss`.
     */
    override fun isTouchOutsideDismissible() = false

    /**
     * This is a nested class, not an inner one, so it holds the dialog explicitly. It writes
     * straight to the dialog's private age fields.
     */
    class AgeSliderListener constructor(
        private val layout: FrameLayout,
        private val dialog: VideoDateFilterDialog
    ): RangeSlider.OnChangeListener {
        override fun onValueChange(slider: RangeSlider, value: Float, fromUser: Boolean) = updateAgeRange(slider, value, fromUser)

        private fun updateAgeRange(slider: RangeSlider, value: Float, fromUser: Boolean) {
            if (!fromUser) return
            val lastAgeHigh = dialog.ageHigh
            dialog.ageHigh = slider.values.lastOrNull()?.toInt() ?: 51
            // The first slider value is the low bound and the last is the high bound. If the list
            // is empty, each falls back to its default.
            dialog.ageLow = slider.values.firstOrNull()?.toInt() ?: 17
            // Keep the two thumbs from landing on the same age: move the one that was not dragged.
            if (dialog.ageHigh == dialog.ageLow) {
                // If the high value did not change, the low thumb was dragged, so the low bound
                // steps aside. For example, with high 30 and the low thumb dragged to 30, low
                // becomes 29. If the high thumb was dragged from 40 down to a low of 25, high
                // becomes 26.
                if (dialog.ageHigh == lastAgeHigh) {
                    dialog.ageLow--
                } else {
                    dialog.ageHigh++
                }
                // This write is not from the user, so the guard on `fromUser` stops it from
                // re-entering this method.
                layout.findViewById<RangeSlider>(R.id.videoDateAgeSeekBar).values = listOf(dialog.ageLow.toFloat(), dialog.ageHigh.toFloat())
            }
            dialog.updateAgeText()
        }
    }
}
