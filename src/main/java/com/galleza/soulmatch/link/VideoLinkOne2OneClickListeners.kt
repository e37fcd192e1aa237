/*
 * Holds the click, seek-bar and SDK callback listeners of the video call screen; each keeps the
 * activity or LinkBeautySettingRunnable and acts through its public members. The numbered click
 * listeners ignore fast repeat clicks and run their work in a main-thread coroutine handed to
 * CoroutineViewBinder with the clicked view. The beauty listeners turn slider progress into a
 * 0-to-1 value for one beauty parameter.
 */
package com.galleza.soulmatch.link

import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import com.galleza.soulmatch.R
import com.galleza.soulmatch.link.service.Link
import com.galleza.soulmatch.link.track.BeautySupportTrack
import com.galleza.soulmatch.link.view.BeautySettingView
import com.galleza.soulmatch.tagged
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.quavatro.meelivevideo.VideoEvent
import com.quavatro.meelivevideo.device_adapt.AdaptReqCallback
import com.galleza.common.util.CoroutineViewBinder
import app.link.call.CallingRequests
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

    /**
     * Hang-up of the live call: calls CallingRequests.stopCall(1), reports a user hang-up (counted
     * only if connected), and finishes the screen after stopCall returns.
     */
    class InitViewWithStatusOnClick6(private val activity: VideoLinkOne2OneActivity) : View.OnClickListener {
        override fun onClick(clkView: View) {
            if (ViewClickUtils.isFastClick(clkView)) {
                return
            }
            CoroutineViewBinder.bind(GlobalScope.launch(Dispatchers.Main) {
                CallingRequests.stopCall(1)

                activity.exitLink(true)

                activity.finish()

            }, clkView)
        }
    }

    /**
     * Cancels the pending hide, flips the front-camera flag and the button's selected state,
     * switches the facing, and re-arms goneTask for 15 s so the controls stay while in use.
     */
    class InitViewWithStatusOnClick7(private val activity: VideoLinkOne2OneActivity) : View.OnClickListener {
        override fun onClick(clkView: View) {
            if (ViewClickUtils.isFastClick(clkView)) {
                return
            }
            CoroutineViewBinder.bind(GlobalScope.launch(Dispatchers.Main) { with(activity) {
                clkView.removeCallbacks(goneTask)
                model.isFrontCamera = !model.isFrontCamera
                findViewById<TextView>(R.id.link_switch_camera).isSelected = model.isFrontCamera

                getVideoManager()?.switchCameraFacing()
                clkView.postDelayed(goneTask, 15 * 1000L)
            } }, clkView)
        }
    }

    /**
     * Toggles the camera. While it is off, the avatar and tips cover the preview, the label reads
     * "开启摄像头", and setSendPicture sends the model's picture instead of camera frames.
     */
    class InitViewWithStatusOnClick8(private val activity: VideoLinkOne2OneActivity) : View.OnClickListener {
        override fun onClick(clkView: View) {
            if (ViewClickUtils.isFastClick(clkView)) {
                return
            }
            CoroutineViewBinder.bind(GlobalScope.launch(Dispatchers.Main) { with(activity) {
                clkView.removeCallbacks(goneTask)
                model.isCameraOpen = !model.isCameraOpen
                findViewById<TextView>(R.id.link_switch_media_linking).isSelected = !model.isCameraOpen
                findViewById<TextView>(R.id.link_switch_media_linking).text = if (!model.isCameraOpen) "开启摄像头" else "关闭摄像头"
                findViewById<SafetySimpleDraweeView>(R.id.link_me_avatar).visibility = if (!model.isCameraOpen) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.link_me_tips).visibility = if (!model.isCameraOpen) View.VISIBLE else View.GONE

                getVideoManager()?.setSendPicture(!model.isCameraOpen, model.getPictureMode(), null)
                clkView.postDelayed(goneTask, 15 * 1000L)
            } }, clkView)
        }
    }

    /**
     * When unswapped it only shows the swap hint; when swapped it swaps back and pushes
     * mBeautyParams to the beauty panel if the panel is open.
     */
    class InitViewWithStatusOnClick9(private val activity: VideoLinkOne2OneActivity) : View.OnClickListener {
        override fun onClick(clkView: View) {
            if (ViewClickUtils.isFastClick(clkView)) {
                return
            }
            CoroutineViewBinder.bind(GlobalScope.launch(Dispatchers.Main) { with(activity) {
                if (!layoutSwapped) {
                    showSwapHint()
                } else {
                    swapLinkViews()
                    if (findViewById<BeautySettingView>(R.id.beautySettingView).visibility == View.VISIBLE) {
                        findViewById<BeautySettingView>(R.id.beautySettingView).updateBeautyParams(mBeautyParams)
                    }
                }
            } }, clkView)
        }
    }

    public class AdaptReqListener : AdaptReqCallback {

        public override fun onAdaptReqFailure(code: Int, message: String?) {
            Logger2.d(tagged("onAdaptReqFailure():$code, $message"))
        }

        /**
         * Only a success with a message is tracked; failures are only logged.
         */
        public override fun onAdaptReqSuccess(code: Int, message: String?) {
            Logger2.d(tagged("onAdaptReqSuccess():$code, $message"))
            if (message != null) {
                BeautySupportTrack.track(message)
            }
        }
    }

    class VideoSizeListener(link: Link?, private val activity: VideoLinkOne2OneActivity) : VideoEvent.VideoSizeChangedListener {
        // Only the first reported size sets the aspect ratio
        override fun OnVideoSizeChanged(width: Int, height: Int) {
            // For example, 720 x 1280 gives 1280 / 720 ≈ 1.78, and later sizes are ignored.
            if (activity.mScale == 0.0f) {
                activity.mScale = height * 1f / width
            }
        }
    }


    private object VideoEventLogger : VideoEvent.EventListener {

        override fun onVideoEvent(event: Int) {
            Logger2.d(tagged("Drawer.onVideoEvent():$event"))
        }

    }

    /**
     * Switches beauty on the VideoManager reached through the owner's activity; nothing happens
     * once the manager is released.
     */
    internal class BeautyToggleListener(private val owner: LinkBeautySettingRunnable) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {

            owner.activity.getVideoManager()?.enableBeauty(isChecked)
        }
    }

    internal class BeautyParamOneListener(private val owner: LinkBeautySettingRunnable) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Progress is divided by the bar's max, so 40 of 100 gives 0.4 for beauty parameter 1.
            val value = progress.toFloat() / seekBar.max
            owner.activity.getVideoManager()?.setParamBeauty(1, value)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }
    }

    internal class BeautyParamTwoListener(private val owner: LinkBeautySettingRunnable) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Same scaling as parameter 1, applied to beauty parameter 2.
            val value = progress.toFloat() / seekBar.max
            owner.activity.getVideoManager()?.setParamBeauty(2, value)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }
    }

    internal class BeautyParamFourListener(private val owner: LinkBeautySettingRunnable) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Same scaling, applied to beauty parameter 4; for example, a max of 200 and progress
            // 50 give 0.25.
            val value = progress.toFloat() / seekBar.max
            owner.activity.getVideoManager()?.setParamBeauty(4, value)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }
    }
