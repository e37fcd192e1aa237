/*
 * Turns press-and-hold on a button into a voice recording, and treats an upward drag past a
 * threshold as a cancel. Touch events call beginRecord, updateCancelState and actionUp, which
 * reach startRecorder and stopRecorder; the recording flag keeps those from starting or stopping
 * twice. The AudioRecorder reports back through RecorderCallback, which shows and hides the guide
 * layer, stops at 60 seconds and cancels when a call becomes active. On stop, the duration and the
 * canceling flag decide between onRecordFinish and onRecordCancel. Files go into a directory named
 * by dirId, each named from a hash of the current time.
 */
package com.galleza.soulmatch.recordvoice

import android.annotation.SuppressLint
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.galleza.deep.R
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.util.dpToPixelsInt

import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ToastUtils as ToastHelper
import shared.base.core.common.utils.HashUtils
import com.galleza.common.util.Logger2
import shared.media.kit.audio.record.AudioRecordCallback
import shared.media.kit.audio.record.AudioRecorder
import shared.media.kit.permission.noCheckPermission
import shared.media.kit.storage.StorageHelper

import java.io.File

/**
 * 按住录音，上滑取消
 */
@SuppressLint("ClickableViewAccessibility")
class PLuckyBallVoiceRecord(dirId: Int,
                            val recordStateListener: RecordStateListener,
                            private val voiceLayerGroup: ViewGroup,
                            voiceButton: View, private val checkPermission: (needRequest: Boolean) -> Boolean = ::noCheckPermission) {

    /**
     * Upward drag distance of 60 dp, in pixels, beyond which the recording counts as canceled.
     */
    private val cancelDistance = 60.dpToPixelsInt()

    /**
     * When false, a press only shows a toast and recording never starts.
     */
    var enabled = true

    private var startY = 0f

    private var recording = false

    private val guideLayer: LuckyBallVoiceGuideLayer

    /**
     * Read by onStop to choose between finish and cancel; updateCanceling mirrors it into
     * guideLayer.
     */
    private var canceling = false

    fun updateCanceling(canceling: Boolean) {
        this.canceling = canceling
        guideLayer.setIsCanceling(canceling)
    }

    private val recorder = AudioRecorder(RecorderCallback())

    private val fileDir: File = StorageHelper
        .getStorageDir(GlobalContext.getAppContext(), File.separator + dirId + File.separator)

    init {
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        guideLayer = LuckyBallVoiceGuideLayer(voiceLayerGroup.context)
        // 60 seconds in milliseconds, matching the cutoff in onProgress.
        guideLayer.setMaxVoiceLength(60L * 1000)
        guideLayer.setBackgroundResource(R.color.base_background)

        voiceButton.setOnTouchListener { v, event ->
            val action = event.action
            Log.d("MessageVoiceButton", "onTouchEvent: action=$action")
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!enabled) {
                        ToastHelper.show("当前没有选中用户，请选择后再录制")
                        return@setOnTouchListener true
                    }
                    // A press rejected here still consumes the gesture; the later UP calls
                    // actionUp, which does nothing because recording is still false.
                    if (!LinkAlertManager.isIdle()
                        || VideoLinkOne2OneActivity.isClosingVideoLink()
                    ) {
                        ToastHelper.show("正在通话中，暂无法使用该功能")
                        return@setOnTouchListener true
                    }
                    v.isPressed = true
                    beginRecord(event)
                }
                MotionEvent.ACTION_MOVE -> updateCancelState(event)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    actionUp()
                    v.isPressed = false
                }
            }
            // Every event is consumed, so MOVE and UP events of the same gesture keep arriving
            // here.
            return@setOnTouchListener true
        }
    }

    fun beginRecord(event: MotionEvent) {
        // This checks the audio-link closing state, while the touch handler checks the video link;
        // returning here skips onRecordStart and leaves recording false.
        if (!LinkAlertManager.isIdle()
            || VideoLinkOne2OneActivity.isClosingAudioLink()
        ) {
            return
        }
        recordStateListener.onRecordStart()
        // Baseline for the drag: if cancelDistance is 180 px, startY 900 and a later y of 700 give
        // 200 > 180, so canceling becomes true.
        startY = event.y
        // Reset so a cancel from the previous gesture doesn't carry into this one.
        canceling = false
        startRecorder()
    }

    fun updateCancelState(event: MotionEvent) {
        // Only upward movement counts, and dragging back within the threshold clears canceling
        // again.
        updateCanceling(startY - event.y > this.cancelDistance)
    }

    // 录音结束，停止录音
    @Synchronized
    fun actionUp() {
        Logger2.d("PVoiceRecord.actionUp():$recording")
        stopRecorder()
    }

    // 录音取消，停止并释放录音器
    @Synchronized
    fun cancelRecord() {
        // Canceling is set before stopping, so onStop reports onRecordCancel and skips the
        // short-recording toast.
        updateCanceling(true)
        stopAndRelease()
    }

    // 根据当前时间生成录音文件名称
    fun newFileName(): String {
        // Two calls within the same millisecond produce the same name.
        return HashUtils.hash(System.currentTimeMillis().toString() + "") + ".voc"
    }

    // 生成新录音文件路径
    fun getFilePath(): String {
        return File(fileDir, newFileName()).absolutePath
    }

    @Synchronized
    fun stopAndRelease() {
        stopRecorder()
        // release runs even when nothing was recording, because stopRecorder returns early in that
        // case.
        release()
    }

    @Synchronized
    fun release() {
        Logger2.d("PVoiceRecord.release():$recording")
        recorder.release()
    }

    // 录音逻辑，状态控制
    @Synchronized
    fun startRecorder() {
        Logger2.d("PVoiceRecord.startRecorder():$recording")
        if (recording) {
            return
        }
        // Passing true lets the check request permission; on denial, recording stays false and
        // nothing starts.
        if (!checkPermission(true)) {
            return
        }
        if (!recorder.isInitialized()) {
            recorder.initialize()
        }
        // The flag is set before start, so a repeated call returns at the guard above.
        recording = true
        recorder.start(getFilePath())
    }

    @Synchronized
    fun stopRecorder() {
        Logger2.d("PVoiceRecord.stopRecorder():$recording")
        if (!recording) return
        recorder.stop()
        // Cleared after stop, so a second stop call returns early instead of stopping the recorder
        // twice.
        recording = false
    }

    private inner class RecorderCallback : AudioRecordCallback {

        override fun onProgress(s: String, seconds: Float) {
            val sec = seconds.toInt()
            // toInt truncates, so 59.9 seconds still records and 60.0 stops.
            if (sec >= 60) {
                stopRecorder()
            }

            if (!LinkAlertManager.isIdle()
                || VideoLinkOne2OneActivity.isClosingVideoLink()) {
                Logger2.d("LuckyBallVoiceRecord -> Phone or Video Call came from in Recording")
                // cancelRecord marks canceling and then stops and releases the recorder.
                cancelRecord()
            }

            // Runs even after the stop or cancel above.
            guideLayer.updateRecordTime(sec)
        }

        override fun onStop(s: String, seconds: Float) {
            guideLayer.hide()
            when {
                // Any recording under 3 seconds counts as canceled; the toast is skipped when the
                // user already canceled.
                seconds < 3 -> {
                    if (!canceling) ToastHelper.show("录音时长不能低于3.0秒哦")
                    recordStateListener.onRecordCancel()
                }
                !canceling -> {
                    recordStateListener.onRecordFinish(s, seconds)
                }
                else -> {
                    recordStateListener.onRecordCancel()
                }
            }
        }

        override fun onStart(s: String) {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // Anchors the guide layer at the bottom of voiceLayerGroup, spanning its full width.
            layoutParams.gravity = Gravity.BOTTOM
            guideLayer.show(voiceLayerGroup, layoutParams)
            guideLayer.updateRecordTime(0)
        }
    }

    interface RecordStateListener {
        fun onRecordStart()
        fun onRecordCancel()
        fun onRecordFinish(s: String, seconds: Float)
    }
}
