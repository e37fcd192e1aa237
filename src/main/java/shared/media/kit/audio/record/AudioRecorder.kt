/*
 * Wraps one MediaRecorder that must be made by initialize before start does anything. start sets
 * up AMR-NB microphone recording and begins a one-second tick on the main looper. stop halts
 * recording and resets the recorder so it can start again, while release frees it for good. Before
 * initialize and after release, start and stop return at once.
 */
package shared.media.kit.audio.record

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

interface AudioRecordCallback {
    fun onStart(s: String)
    fun onProgress(s: String, seconds: Float)
    fun onStop(s: String, seconds: Float)
}

/** Records the microphone to a file, telling [callback] its start, each second's length and its stop. */
class AudioRecorder(private val callback: AudioRecordCallback) {
    private var recorder: MediaRecorder? = null
    private val handler = Handler(Looper.getMainLooper())
    private var path = ""
    private var startedAt = 0L

    /**
     * Measured from start with uptimeMillis. For example, a stop 2500 ms after start reports 2.5
     * seconds.
     */
    private val seconds get() = (SystemClock.uptimeMillis() - startedAt) / 1000f

    private val tick = object : Runnable {
        override fun run() {
            callback.onProgress(path, seconds)
            // The tick reposts itself only while a recorder exists. stop and release remove it
            // explicitly.
            if (recorder != null) handler.postDelayed(this, 1000)
        }
    }

    fun isInitialized() = recorder != null

    fun initialize() {
        recorder = MediaRecorder()
    }

    fun start(path: String) {
        val recorder = recorder ?: return
        this.path = path
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        recorder.setOutputFile(path)
        recorder.prepare()
        recorder.start()
        startedAt = SystemClock.uptimeMillis()
        callback.onStart(path)
        handler.postDelayed(tick, 1000)
    }

    fun stop() {
        val recorder = recorder ?: return
        handler.removeCallbacks(tick)
        // A failing MediaRecorder.stop is ignored, so reset and onStop still run.
        runCatching { recorder.stop() }
        // reset returns the recorder to its idle state, so the next start can set the source,
        // format and file again.
        recorder.reset()
        callback.onStop(path, seconds)
    }

    fun release() {
        handler.removeCallbacks(tick)
        recorder?.release()
        recorder = null
    }
}
