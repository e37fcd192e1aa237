/*
 * Tapping the voice button flips its selected state, which shows the hold button and hides the
 * text field (INVISIBLE, so it keeps its space). A press starts a MediaRecorder writing AAC to a
 * new cache file named after uid and the time. Letting go inside the button stops it and reports
 * the path and seconds; letting go outside it, or a cancel event, stops it and deletes the file.
 * recorder and file are set and cleared together.
 */
package com.galleza.soulmatch.present

import android.annotation.SuppressLint
import android.media.MediaRecorder
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.galleza.common.util.GlobalContext
import com.galleza.soulmatch.R
import java.io.File

/**
 * Hold-to-talk for the chat with [uid]: the voice button ([voiceButton]) swaps the input bar ([bottomLayout]) for
 * the hold button; holding it records (once [hasPermission] allows, asking for it when given true), releasing
 * finishes the recording for [callback], sliding off it cancels.
 */
class PVoiceRecord(
    private val uid: Int,
    private val callback: Callback,
    private val bottomLayout: RelativeLayout,
    private val voiceButton: ImageView,
    private val hasPermission: (Boolean) -> Boolean
) {
    interface Callback {
        fun onStartRecord()
        fun onCancelRecord()
        fun onFinishRecord(path: String, duration: Float)
    }

    private var recorder: MediaRecorder? = null
    private var file: File? = null
    /**
     * The wall-clock millisecond the recording began, used for the reported duration.
     */
    private var startedAt = 0L

    @SuppressLint("ClickableViewAccessibility")
    fun bindSendButton(sendButton: LinearLayout) {
        sendButton.visibility = View.GONE
        voiceButton.setOnClickListener {
            voiceButton.isSelected = !voiceButton.isSelected
            sendButton.visibility = if (voiceButton.isSelected) View.VISIBLE else View.GONE
            bottomLayout.findViewById<View>(R.id.messageListText).visibility =
                if (voiceButton.isSelected) View.INVISIBLE else View.VISIBLE
        }
        sendButton.setOnTouchListener { view, event ->
            when (event.action) {
                // Permission is checked on each press. When it returns false nothing records, so
                // the following UP or CANCEL finds no file or recorder and does nothing.
                MotionEvent.ACTION_DOWN -> if (hasPermission(true)) start()
                MotionEvent.ACTION_UP -> {
                    // The coordinates are relative to the button. On a 100-px-wide button, letting
                    // go at x = -5 or x = 101 counts as outside and cancels.
                    val inside = event.x >= 0 && event.y >= 0 && event.x <= view.width && event.y <= view.height
                    if (inside) finish() else cancel()
                }
                MotionEvent.ACTION_CANCEL -> cancel()
            }
            // Every event is consumed so the button keeps the whole gesture, including its UP.
            true
        }
    }

    private fun start() {
        val target = File(GlobalContext.getApplication().cacheDir, "voice_${uid}_${System.currentTimeMillis()}.aac")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(target.path)
            // If prepare or start throws, recorder and file stay unset and onStartRecord is not
            // called.
            prepare()
            start()
        }
        file = target
        startedAt = System.currentTimeMillis()
        callback.onStartRecord()
    }

    private fun finish() {
        val path = file?.path ?: return
        stop()
        // The duration is in seconds with fractions, so a 2500 ms hold gives 2.5.
        callback.onFinishRecord(path, (System.currentTimeMillis() - startedAt) / 1000f)
    }

    private fun cancel() {
        if (recorder == null) return
        val target = file
        stop()
        // The file is deleted after the recorder has stopped writing to it.
        target?.delete()
        callback.onCancelRecord()
    }

    /** Stops a recording under way. */
    fun stop() {
        recorder?.let {
            // These are cleared before stopping, so a second stop, finish or cancel finds no
            // recording.
            recorder = null
            file = null
            it.stop()
            it.release()
        }
    }

    fun release() = stop()
}
