package lib.base.core.report.log.upload

import android.app.Activity
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.common.util.ToastUtils
import com.galleza.soulmatch.networkretrofit.UploadType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sends the app's log to the server on the user's request: a report with who and what sent it and the app's own
 * recent log lines, uploaded as a file; the screen it runs on is the one attached.
 */
class LogReporter private constructor() {

    interface UploadCallback {
        fun onUploaded(url: String)
    }

    private var attached: Activity? = null

    /** [activity] is where reports are started from until [detach]. */
    fun attach(activity: Activity, app: String, uid: String, clientInfo: String, icon: Int) {
        attached = activity
    }

    fun detach() {
        attached = null
    }

    /** Uploads the report; [callback] gets the url it is kept under. A failure is told to the user. */
    fun upload(activity: Activity, app: String, uid: String, clientInfo: String, showProgress: Boolean, callback: UploadCallback) {
        val loading = if (showProgress) IkLoadingDialog.Builder(activity).build() else null
        val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(activity.cacheDir, "log_${app}_${uid}_$time.txt")
        file.writeText("app=$app\nuid=$uid\nclient=$clientInfo\ntime=$time\n\n" + recentLog())
        UploadType.LOG.uploadAsync(file.path) { result ->
            loading?.dismiss()
            file.delete()
            if (result.isSuccess) callback.onUploaded(result.url) else ToastUtils.show(result.message ?: "日志上传失败")
        }
    }

    /** This process's recent log lines, as logcat keeps them; empty where logcat can't be read. */
    private fun recentLog(): String = try {
        val process = ProcessBuilder("logcat", "-d", "-t", "500", "--pid", android.os.Process.myPid().toString())
            .redirectErrorStream(true).start()
        process.inputStream.bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        ""
    }

    companion object {
        private val instance = LogReporter()

        fun getInstance(): LogReporter = instance
    }
}
