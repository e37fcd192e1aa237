package com.galleza.soulmatch.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.util.ToastUtils
import lib.base.core.foundation.context.util.AppVersionUtils
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** Asks the server whether a newer version of the app is out, and offers it. */
object AppUpdateUtils {

    /** A newer version [version] downloadable at [url], or none when [has_update] is false. */
    data class VersionInfo(val has_update: Boolean = false, val version: String = "", val url: String = "", val desc: String = "")

    interface VersionApi {
        @GET
        suspend fun check(@Url url: String, @Query("version_code") versionCode: Int, @Query("from") from: String): ApiResult<VersionInfo>
    }

    /** Checks at [url]; [from] says which screen asked. */
    fun checkUpdate(activity: Activity, from: String, url: String) {
        RetrofitManager.request(VersionApi::class.java, { check(url, AppVersionUtils.getVersionCode(activity), from) }, success = { result ->
            val info = result.data
            if (info == null || !info.has_update) {
                ToastUtils.show("已是最新版本")
            } else if (!activity.isFinishing) {
                IkAlertDialog.Builder(activity).setTitle("发现新版本 ${info.version}").setMessage(info.desc)
                    .setNegativeButton("以后再说", null)
                    .setPositiveButton("立即更新") { _, _ -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url))) }
                    .show()
            }
        }, fail = { ToastUtils.show(it.errorMsg ?: "检查更新失败") }, error = { ToastUtils.show("检查更新失败") })
    }
}
