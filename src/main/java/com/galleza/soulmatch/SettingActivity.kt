/*
 * Builds a settings screen that shows cache size, bound phone number and app version, and wires
 * each row to an action: clearing the cache, logging out, cancelling the account, privacy
 * settings, a network check, an update check and a log upload. Every click handler first runs a
 * fast-click guard, and most of them start a coroutine on the main dispatcher that is handed to
 * bindToView together with the clicked view. The log reporter is attached in onStart and detached
 * in onStop, so it is only attached while the screen is visible. Debug packages also get a
 * title-bar entry that opens the lab screen.
 */
package com.galleza.soulmatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.galleza.soulmatch.lab.LabActivity
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.update.AppUpdateUtils
import com.quavatro.ingkee.mechanism.config.InkeConfig
import com.quavatro.ingkee.network.diagnose.api.NetworkDiagnoseConfig
import com.quavatro.ingkee.network.http.DefaultSubscriber

import lib.app.core.env.AppInfo
import lib.app.common.ClearCacheListener
import lib.app.common.UploadLogResultAction
import lib.app.common.account.BindPhoneRepository
import com.galleza.common.util.bindToView as bindCoroutine2View
import app.infra.device.android.album.StoragePaths
import com.galleza.common.util.GlobalContext
import lib.base.core.foundation.context.util.AppVersionUtils
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils
import com.cynorex.network.HostResolver
import lib.base.core.json.JsonUtils
import com.galleza.common.util.Logger2
import lib.base.core.media.cache.MediaCache
import lib.base.core.network.diagnose.ui.NetworkDiagnoseStarter
import lib.base.core.network.http.response.TypedResponse
import lib.base.core.report.log.upload.LogReporter
import lib.base.core.service.provider.ServiceProvider
import lib.base.core.service.provider.api.AccountEntryService
import lib.base.request.RequestHelper as HttpWorker
import com.galleza.common.util.UserManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File

class SettingActivity : BaseSettingActivity() {

    /**
     * The layout comes from the com.galleza.deep R class, while the view ids used below come from
     * this package's R class.
     */
    override fun getLayoutId(): Int = com.galleza.deep.R.layout.activity_setting

    /**
     * Lazy, so the model is created only when a log upload first reports its URL.
     */
    private val model by lazy { LogReportModel() }

    private fun initBindPhone() {
        // Observed with this activity as lifecycle owner; a null status is handled the same way as
        // an unbound phone.
        BindPhoneRepository.bindStatus(UserManager.ins().uid).observe(this, v@{
            if (it == null || !it.bind) {
                findViewById<ImageView>(R.id.setting_mobile_num_arrow).visibility = View.VISIBLE
                findViewById<TextView>(R.id.setting_mobile_num).text = "未绑定"
                // The open-page listener is attached only in the unbound branch, and the bound
                // branch does not replace it.
                findViewById<LinearLayout>(R.id.setting_mobile_bind).setOnClickListener {
                    if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                    GlobalScope.launch(Dispatchers.Main) {
                        ServiceProvider.get(AccountEntryService::class.java)
                            .openPage(this@SettingActivity, "ACCOUNT_SAFE", "")
                    }.bindCoroutine2View(it)
                }
                // Leaves the observer here, so the bound branch below runs only when a bound
                // status arrives.
                return@v
            }
            findViewById<ImageView>(R.id.setting_mobile_num_arrow).visibility = View.GONE
            findViewById<TextView>(R.id.setting_mobile_num).text = it.phone
        })
    }

    private fun initTracking() {
        // The upload callback below passes the same tag, uid and client info as this call.
        LogReporter.getInstance().attach(
            this@SettingActivity, "deep", "${UserManager.ins().uid}", AppInfo.clientInfo(),
            com.galleza.deep.R.drawable.pull_refresh
        )
    }

    private fun initWidget() {
        findViewById<TextView>(R.id.setting_cache_size).let {
            // Adds the media cache to the sizes of three directories. For example, 1,000 + 2,000 +
            // 0 + 500 bytes gives 3,500, which formatSize turns into the shown text.
            it.text = formatSize(MediaCache.cacheSize().toLong() +
                    fileSize(File(StoragePaths.cacheDir())) +
                    fileSize(File(StoragePaths.downloadDir())) +
                    fileSize(GiftResourceManager.resourceDir())
            )
        }
        findViewById<RelativeLayout>(R.id.setting_clear_cache).apply {
            setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                GlobalScope.launch(Dispatchers.Main) {
                    // onStart swaps the size label for a spinner, and onFinish swaps it back. The
                    // label is set to "0B" instead of being measured again.
                    clearCache(object : ClearCacheListener {
                        override fun onStart() {
                            findViewById<ProgressBar>(R.id.setting_cache_progressbar)
                                .visibility = View.VISIBLE
                            findViewById<TextView>(R.id.setting_cache_size).visibility =
                                View.INVISIBLE
                        }

                        override fun onFinish() {
                            findViewById<ProgressBar>(R.id.setting_cache_progressbar)
                                .visibility = View.INVISIBLE
                            findViewById<TextView>(R.id.setting_cache_size).let {
                                it.text = "0B"
                                it.visibility = View.VISIBLE
                            }
                        }
                    })
                }.bindCoroutine2View(it)
            }
        }
        // Logout and account cancellation use the same gate: LinkAlertManager.canLeave() must pass
        // and no one-to-one video activity may be running, otherwise the click does nothing.
        findViewById<TextView>(R.id.setting_logout).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                if (LinkAlertManager.canLeave()) {
                    // return@launch only ends this coroutine; no message is shown.
                    if (VideoLinkOne2OneActivity.isRunning()) return@launch
                    logout()
                }
            }.bindCoroutine2View(it)
        }
        findViewById<TextView>(R.id.setting_cancel).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                if (LinkAlertManager.canLeave()) {
                    if (VideoLinkOne2OneActivity.isRunning()) return@launch
                    UserCancellationActivity.Builder(this@SettingActivity).start()
                }
            }.bindCoroutine2View(it)
        }

        findViewById<RelativeLayout>(R.id.setting_privacy).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            // No coroutine here, because opening the privacy screen is a direct start call.
            PrivacySettingActivity.start(this@SettingActivity)
        }

        findViewById<RelativeLayout>(R.id.setting_network_diagnosis).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                diagnoseNetwork()
            }.bindCoroutine2View(it)
        }

        findViewById<RelativeLayout>(R.id.settingVersionUpdate).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                val appInfo = HostResolver.resolve("App_HOST")
                if (appInfo.isNotEmpty()) {
                    AppUpdateUtils.checkUpdate(
                        this@SettingActivity,
                        "setting",
                        "$appInfo/api/public/check_version"
                    )
                } else {
                    ToastUtils.show("数据出错，请稍后重试")
                }
            }.bindCoroutine2View(it)
        }

        findViewById<RelativeLayout>(R.id.settingUploadLog).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // The true flag and the callback go to the reporter. When the upload finishes, its
                // URL is logged, sent through the model, and the result is handled by
                // UploadLogResultAction.
                LogReporter.getInstance().upload(
                    this@SettingActivity, "deep", "${UserManager.ins().uid}", AppInfo.clientInfo(),
                    true, object : LogReporter.UploadCallback {
                        override fun onUploaded(url: String) {
                            Logger2.d("upload log result:$url")
                            model
                                .uploadLogURL(url)
                                .subscribe(UploadLogResultAction)
                        }
                    }
                )
            }.bindCoroutine2View(it)
        }

        findViewById<TextView>(R.id.setting_version).let {
            // Fills the version name into the localized version format string.
            it.text = String.format(
                GlobalContext.getString(com.galleza.deep.R.string.setting_current_app_version),
                AppVersionUtils.getVersionName(this@SettingActivity)
            )
        }
    }

    /**
     * Starts the network diagnosis with a remote config and falls back to the built-in one if that
     * fails. Diagnosis starts either from doOnError or from doOnNext, so a failed request still
     * runs a check. DefaultSubscriber gets its own failure message.
     */
    private fun diagnoseNetwork() {
        // Fallback config, used when the remote config can't be loaded
        val defAppNetworkMonitorConfig =
            """{"dm_error": 0,"error_msg": "操作成功","data": {"cpu_freq": 1,"http_download_list": [{"max_data_size": 20971520,"max_duration": 20000,"max_speed": -1,"url": "http://media.example/sample.m4a"}],"http_upload_list": [{"max_data_size": 20971520,"max_duration": 20000,"max_speed": -1,"url": "http://upload.example/log/sample.1"}],"nic_speed_interval": 5000,"ping_interval": 1000,"ping_list": ["www.baidu.com", "alpha.example", "api.alpha.example", "beta.example", "gateway.beta.example"],"ping_times": 4,"trace_route_list": ["www.baidu.com", "alpha.example", "api.alpha.example", "beta.example", "gateway.beta.example"]},"status": "ok","version": "1568963203"}"""
        // The fallback is parsed on every call, even when the remote request succeeds.
        val defNetworkDiagnoseConfig = JsonUtils.fromJson(
            defAppNetworkMonitorConfig, NetworkDiagnoseConfig::class.java
        )
        val param = HostUpdateParam().apply {
            key = "network_diagnose_config_android_deep"
            // Unlike the update check, the path is part of the string passed to resolve.
            requestUrl = HostResolver.resolve("App_HOST/api/appconfig/get_raw")
        }
        HttpWorker.request(
            param,
            TypedResponse(HostUpdateData::class.java),
            null,
            0
        ).doOnError {
            NetworkDiagnoseStarter().start(this@SettingActivity, defNetworkDiagnoseConfig)
        }.doOnNext {
            // A null response, result or data field all fall back to the default config.
            NetworkDiagnoseStarter().start(this@SettingActivity, it?.getResult()?.data
                ?: defNetworkDiagnoseConfig)
        }.subscribe(DefaultSubscriber("网络监测失败。"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The spacer is zero wide and as tall as the status bar, so the content starts below it.
        findViewById<Space>(R.id.statusBarSpace).layoutParams =
            LinearLayout.LayoutParams(0, StatusBarUtil.getStatusBarHeight(this@SettingActivity))
        initWidget()
        initBindPhone()

        // In debug packages, a null titleBar makes this a non-local return from onCreate through
        // the inline apply. Nothing follows it, so no setup is skipped.
        if (InkeConfig.isDebugPkg) {
            titleBar.apply {
                if (this == null) return
                setRightText(resources.getString(com.galleza.deep.R.string.setting_lab))
                setRightClick {
                    this@SettingActivity.startActivity(
                        Intent().setClass(
                            this@apply.context,
                            LabActivity::class.java
                        )
                    )
                }
            }
        }
    }

    /**
     * Lets callers open this screen from any Context with a plain explicit intent.
     */
    class Builder(private val context: Context) {
        fun launch() {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * Order: the local user session is logged out first, then a log line is written, then the
     * account service handles the logout click with this activity as context.
     */
    private fun logout() {
        UserManager.ins().logout()
        Logger2.d(toLogText("new LogOutEvent(true)"))
        ServiceProvider.get(AccountEntryService::class.java).handleAction(this, "CLICK_LOGOUT")
    }

    override fun onStart() {
        super.onStart()
        // Attaching here, not in onCreate, pairs each attach with the detach in onStop, so a
        // screen that returns to the foreground is attached again.
        initTracking()
    }

    override fun onStop() {
        // Detaches before super.onStop(), so the reporter is released while the activity is still
        // in its started state.
        LogReporter.getInstance().detach()
        super.onStop()
    }
}
