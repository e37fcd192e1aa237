/*
 * Runs the configured ping checks and then the download checks on an IO thread while a loading
 * dialog is up. Each check becomes one line of the report. The report is then shown in an alert
 * dialog on the main thread. Failures inside a check are caught and reported in its line, so one
 * failure does not stop the others.
 */
package lib.base.core.network.diagnose.ui

import android.app.Activity
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.quavatro.ingkee.network.diagnose.api.NetworkDiagnoseConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL

/** Runs a network diagnosis as [NetworkDiagnoseConfig] says and shows what it found. */
class NetworkDiagnoseStarter {

    fun start(activity: Activity, config: NetworkDiagnoseConfig) {
        val loading = IkLoadingDialog.Builder(activity).build()
        GlobalScope.launch(Dispatchers.Main) {
            // The ping lines come first, then the download lines, each in the order of its config
            // list.
            val report = withContext(Dispatchers.IO) {
                config.ping_list.map { host -> "ping $host: " + ping(host, config) } +
                    config.http_download_list.map { "download ${it.url}: " + download(it) }
            }
            loading.dismiss()
            // If the activity finished while the checks ran, nothing is shown, because showing a
            // dialog on it would fail.
            if (activity.isFinishing || activity.isDestroyed) return@launch
            IkAlertDialog.Builder(activity).setTitle("网络诊断")
                .setMessage(report.ifEmpty { listOf("没有要检查的项目") }.joinToString("\n"))
                .setPositiveButton("知道了", null).show()
        }
    }

    /** How many of the configured tries reached [host]. */
    private fun ping(host: String, config: NetworkDiagnoseConfig): String = try {
        // A host that cannot be resolved throws here and is reported with the exception's class
        // name.
        val address = InetAddress.getByName(host)
        // There is always at least one try, with a timeout of at least 100 ms. For example,
        // ping_times 0 and ping_interval 50 give one try of 100 ms and a result of "0/1" or "1/1".
        val reached = (1..config.ping_times.coerceAtLeast(1)).count { address.isReachable(config.ping_interval.coerceAtLeast(100)) }
        "$reached/${config.ping_times.coerceAtLeast(1)}"
    } catch (e: Exception) {
        "失败 (${e.javaClass.simpleName})"
    }

    /** The bytes of [transfer] fetched within its limits, and the time taken. */
    private fun download(transfer: NetworkDiagnoseConfig.Transfer): String = try {
        // The measured time includes connecting, not just reading.
        val start = System.currentTimeMillis()
        val connection = URL(transfer.url).openConnection() as HttpURLConnection
        // Both timeouts are raised to at least 1000 ms, so a max_duration of 500 becomes 1000.
        connection.connectTimeout = transfer.max_duration.coerceAtLeast(1000)
        connection.readTimeout = transfer.max_duration.coerceAtLeast(1000)
        var bytes = 0L
        connection.inputStream.use { input ->
            val buffer = ByteArray(8192)
            // A limit of zero or less reads to the end of the stream. The limit is checked before
            // each read, so the count can pass it by up to one buffer: a limit of 10000 stops at
            // 16384.
            while (bytes < transfer.max_data_size || transfer.max_data_size <= 0) {
                val read = input.read(buffer)
                if (read < 0) break
                bytes += read
            }
        }
        "${bytes}B ${System.currentTimeMillis() - start}ms"
    } catch (e: Exception) {
        "失败 (${e.javaClass.simpleName})"
    }
}
