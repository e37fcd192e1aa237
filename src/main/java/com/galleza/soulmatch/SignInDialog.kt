/*
 * Shows a dialog that cannot be cancelled by back or outside touch, with up to seven daily sign-in
 * cells built from the sign status data, and sends the sign-in request from its confirm button.
 * setupContent inflates the layout, wires the close and confirm buttons, then calls bindSignData.
 * bindSignData creates one DayCell per shown day and keeps them in dayItems. A successful request
 * updates the counter text, disables confirm and animates the cell at the old count. onDestroyView
 * cancels the cells' star animators before the views go.
 */
package com.galleza.soulmatch

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.galleza.soulmatch.component.SignInManager
import com.galleza.soulmatch.http.ApiCommonSignStatusBean
import com.galleza.soulmatch.http.SignStatus
import com.galleza.soulmatch.util.reqSupervisorScope
import com.galleza.soulmatch.view.BottomBaseDialog
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

import lib.app.common.api.SignInApi
import com.galleza.common.util.bindToView as attachToView
import com.galleza.common.util.bindToLifecycle as observe
import com.galleza.common.util.ViewClickUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * onConfirm is called only from the close button, just before dismiss. signData is read and never
 * changed, so the post-sign-in update derives its values from count + 1.
 */
class SignInDialog(activity: FragmentActivity, private val signData: ApiCommonSignStatusBean, private val onConfirm: (() -> Unit)?) : BottomBaseDialog(activity) {

    /**
     * Looked up lazily, so the views are first read in bindSignData after the layout is inflated.
     * Its seven entries cap how many days can be shown.
     */
    private val dayList by lazy {
        listOf(
            parent.findViewById<View>(R.id.signInDay1),
            parent.findViewById<View>(R.id.signInDay2),
            parent.findViewById<View>(R.id.signInDay3),
            parent.findViewById<View>(R.id.signInDay4),
            parent.findViewById<View>(R.id.signInDay5),
            parent.findViewById<View>(R.id.signInDay6),
            parent.findViewById<View>(R.id.signInDay7)
        )
    }
    /**
     * Filled by bindSignData in setting order, so index i holds day i + 1. The success handler and
     * onDestroyView both index into it.
     */
    private val dayItems = mutableListOf<DayCell>()

    @SuppressLint("SetTextI18n")
    private fun bindSignData() {
        val signCount = signData.count
        val todaySign = signData.todaySign()
        // The count sits in its own colour span between two fixed pieces of text.
        parent.findViewById<TextView>(R.id.signInText).text = SpannableStringBuilder("已累计签到 ")
            .append(signCount.toString(), ForegroundColorSpan(Color.parseColor("#DB8CFD")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(" 天")

        // Setting entries beyond the seventh cell are not shown.
        for ((index, status) in signData.setting.withIndex()) {
            if (index > dayList.size - 1) break
            // A cell counts as claimed when its index is below the count. For example, count 3
            // marks cells 0 to 2.
            dayItems.add(DayCell(dayList[index], status, index < signCount).apply {
                // If today is already signed, the last claimed cell is today's. With count 3 that
                // is index 2, which gets the animated look.
                if (todaySign && index == signCount - 1) {
                    playTodayAnimation()
                } else {
                    // Otherwise only the next unclaimed cell is highlighted, and only while today
                    // is unsigned. Count 3 and not signed highlights index 3. If today is signed,
                    // every cell other than today's gets the plain background.
                    setHighlighted(!todaySign && index == signCount)
                }

                // Days are shown one-based.
                setDayNumber(index + 1)
            })
        }

        // Confirm stays enabled only while today is unsigned.
        parent.findViewById<TextView>(R.id.signInConfirm).isEnabled = !signData.todaySign()
    }

    override fun setupContent(parent: FrameLayout) {
        View.inflate(parent.context, com.galleza.deep.R.layout.dialog_sign_in, parent)
        // Rapid repeated clicks are ignored; the launched job is tied to the clicked view
        parent.findViewById<ImageView>(R.id.close).setOnClickListener { clicked ->
            if (ViewClickUtils.isFastClick(clicked)) {
                return@setOnClickListener
            }
            // onConfirm runs before dismiss, both on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                onConfirm?.invoke()
                dismiss()
            }.attachToView(clicked)
        }
        parent.findViewById<TextView>(R.id.signInConfirm).setOnClickListener { clicked ->
            if (ViewClickUtils.isFastClick(clicked)) {
                return@setOnClickListener
            }
            GlobalScope.launch(Dispatchers.Main) {
                // Failures go to SignInErrorHandler, and the request is observed with the dialog's
                // view lifecycle. SignInManager.onSignInSuccess runs on every success, even when
                // the host is finishing and the view updates below are skipped.
                this@SignInDialog.reqSupervisorScope(SignInApi::class.java, { it.signIn() }, success = {
                    if (!hostActivity.isFinishing && !hostActivity.isDestroyed && view != null) {
                        // The success dialog gets the reward entry at the old count, which is the
                        // day being signed, and the new total. For example, count 3 shows
                        // setting[3] as day 4.
                        SignInSuccessDialog(hostActivity, signData.setting[signData.count], signData.count + 1).show()
                        // The ?. lookups skip the update if a view is not found.
                        parent.findViewById<TextView>(R.id.signInConfirm)?.apply {
                            isEnabled = false
                        }
                        parent.findViewById<TextView>(R.id.signInText)?.apply {
                            text = SpannableStringBuilder("已累计签到 ")
                                .append((signData.count + 1).toString(), ForegroundColorSpan(Color.parseColor("#DB8CFD")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .append(" 天")
                        }
                        // Animates the cell at the old count. This is the index bindSignData would
                        // choose as today's cell once the count had grown by one.
                        dayItems[signData.count].playTodayAnimation()
                    }
                    SignInManager.onSignInSuccess()
                }, error = SignInErrorHandler).observe(viewLifecycleOwner)
            }.attachToView(clicked)
        }

        // Runs last, after inflation, because dayList finds its views in the inflated layout.
        bindSignData()
    }

    override fun onDestroyView() {
        // Only the stars' infinitely repeating ObjectAnimators are held in animators, and they are
        // cancelled before the base class tears the view down.
        dayItems.forEach { cell -> cell.animators.forEach { it.cancel() } }
        super.onDestroyView()
    }

    /**
     * Show and hide both use the no_anim resource. Because back and outside touches are disabled
     * below, the close button is the only UI path here that calls dismiss.
     */
    override fun createHideAnimation(): Animation
            = AnimationUtils.loadAnimation(context, com.galleza.deep.R.anim.no_anim)

    override fun createShowAnimation(): Animation
            = AnimationUtils.loadAnimation(context, com.galleza.deep.R.anim.no_anim)

    override fun isBackCancelable(): Boolean
            = false

    override fun isTouchOutsideDismissible(): Boolean
            = false

    override fun getGravity(): Int
            = Gravity.CENTER_HORIZONTAL

    override fun isTransparentBar(): Boolean
            = true

    /**
     * Holds one day's views and reward. claimed decides both the label text and which of two badge
     * colours setDayNumber uses.
     */
    class DayCell(val itemView: View, val signStatus: SignStatus, val claimed: Boolean) {
        /** The stars' endless animators, cancelled when the dialog's views go. */
        val animators = mutableListOf<ValueAnimator>()

        init {
            itemView.apply {
                findViewById<SafetySimpleDraweeView>(R.id.signInDayImage).setImageURI(signStatus.img)
                val signInContentTxt = findViewById<TextView>(R.id.signInContent)
                // Claimed cells show only a fixed label in the accent colour. Other cells show the
                // title followed by " + count" in that colour.
                signInContentTxt.text = if (claimed) {
                    SpannableStringBuilder()
                        .append("已领取", ForegroundColorSpan(Color.parseColor("#DB8CFD")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    SpannableStringBuilder(signStatus.title)
                        .append(" + " + signStatus.count, ForegroundColorSpan(Color.parseColor("#DB8CFD")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        /**
         * Chooses between the not-yet-signed-today background and the plain one.
         */
        fun setHighlighted(highlighted: Boolean) {
            itemView.setBackgroundResource(if (highlighted) com.galleza.deep.R.mipmap.icon_sign_in_today_has_not_sign_bg else com.galleza.deep.R.mipmap.icon_sign_in_bg)
        }

        @SuppressLint("SetTextI18n")
        fun setDayNumber(day: Int) {
            itemView.findViewById<TextView>(R.id.signInDayText).apply {
                text = day.toString()
            }

            // The claimed colour is the same one playTodayAnimation gives today's badge.
            itemView.findViewById<TextView>(R.id.signInDayText).setBackgroundColor(
                Color.parseColor(if (claimed) {
                    "#FCCB24"
                } else {
                    "#DB8CFD"
                })
            )
        }

        /**
         * Today's look combines a white reward text, an image spinning about its centre every 1500
         * ms, and two stars fading in and out until the dialog closes.
         */
        @SuppressLint("SetTextI18n")
        fun playTodayAnimation() {
            itemView.apply {
                setBackgroundResource(com.galleza.deep.R.mipmap.icon_sign_in_today_has_sign_bg)
                findViewById<TextView>(R.id.signInDayText).setBackgroundColor(Color.parseColor("#FCCB24"))
                findViewById<TextView>(R.id.signInContent).apply {
                    text = SpannableStringBuilder()
                        .append(signStatus.title + " + " + signStatus.count, ForegroundColorSpan(Color.parseColor("#FFFFFF")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                findViewById<ImageView>(R.id.signInDayRotateImage).apply {
                    visibility = View.VISIBLE
                    // This is a view animation and is not stored in animators, so onDestroyView
                    // does not cancel it.
                    startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                        interpolator = LinearInterpolator()
                        duration = 1500
                        repeatCount = Animation.INFINITE
                    })
                }
                findViewById<ImageView>(R.id.signInStar1).apply {
                    visibility = View.VISIBLE
                    // Alpha goes 0 to 1 to 0 linearly, peaking 1125 ms into each 2250 ms cycle.
                    // The 250 ms delay applies only before the first cycle.
                    ObjectAnimator.ofFloat(findViewById(R.id.signInStar1), "alpha", 0f, 1f, 0f).apply {
                        startDelay = 250
                        interpolator = LinearInterpolator()
                        duration = 2250
                        repeatCount = ValueAnimator.INFINITE
                    }.also(animators::add).start()
                }
                findViewById<ImageView>(R.id.signInStar2).apply {
                    visibility = View.VISIBLE
                    // The second star has a 1500 ms cycle peaking at 750 ms and starts 750 ms in,
                    // so the two stars flash out of step.
                    ObjectAnimator.ofFloat(findViewById(R.id.signInStar2), "alpha", 0f, 1f, 0f).apply {
                        startDelay = 750
                        interpolator = LinearInterpolator()
                        duration = 1500
                        repeatCount = ValueAnimator.INFINITE
                    }.also(animators::add).start()
                }
            }
        }

    }
}
