/*
 * Links the app to HMS push on EMUI devices. The companion initialises and connects the agent,
 * enables both message kinds, requests a token and sets the launcher badge. Each of these steps is
 * gated on isAvailable, except register. Pass-through messages are decoded as UTF-8 and handed to
 * PushReporter, and new tokens are reported the same way. The nested notification listener
 * processes active and newly posted notifications once per id, stopping on any whose channel or
 * package is not the push agent.
 */
package com.galleza.soulmatch.business.push.hpush

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.galleza.soulmatch.LauncherActivity
import com.galleza.soulmatch.util.isAppInstalled
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.hms.support.api.push.PushReceiver
import lib.app.core.push.common.PushReporter
import com.app.core.push.base.rom.emui.EmUiManager
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.Logger2
import java.nio.charset.Charset

class HMSPushReceiver : PushReceiver() {

    companion object {

        @JvmStatic
        fun init(application: Application) {
            Logger2.d("HMSPushReceiver.init():${isAvailable(application)}")
            // HMSAgent is initialised only when isAvailable holds; otherwise init does nothing
            // beyond logging.
            if (!isAvailable()) return
            HMSAgent.init(application)
        }

        @JvmStatic
        fun isAvailable(application: Application = GlobalContext.getApplication()): Boolean {
            // True only when EMUI is detected, its version info is non-null,
            // isVersionAtLeast("5.0.0") is false, and the com.huawei.hwid package is installed.
            if (!EmUiManager.isEmUI()) return false
            val emUI = EmUiManager.getEmUi()
            return emUI != null && !emUI.isVersionAtLeast("5.0.0") && application.isAppInstalled("com.huawei.hwid")
        }

        fun connectHms(activity: Activity) {
            val application = activity.application
            Logger2.d("HMSPushReceiver.config():${isAvailable(application)}")
            if (!isAvailable()) return

            // The four requests are issued back to back without waiting for connect to finish, and
            // their results are only logged.
            HMSAgent.connect(activity) { rst ->
                Logger2.d("HMSPushReceiver.onConnect():$rst")
            }
            HMSAgent.Push.enableReceiveNotifyMsg(true) { rst ->
                Logger2.d("HMSPushReceiver.enableReceiveNotifyMsg():$rst")
            }
            HMSAgent.Push.enableReceiveNormalMsg(true) { rst ->
                Logger2.d("HMSPushReceiver.enableReceiveNormalMsg():$rst")
            }
            HMSAgent.Push.getToken { rst ->
                Logger2.d("HMSPushReceiver.getToken():$rst")
            }
        }

        fun setBadge(num: Int) {
            Logger2.d("HMSPushReceiver.setBadge():num=$num")
            if (!isAvailable()) return
            try {
                // The badge is set through the launcher's settings provider method change_badge,
                // passing this package, the launcher activity's class name and the count.
                GlobalContext.getContentResolver().call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge",
                        null,
                        Bundle().apply {
                            putString("package", GlobalContext.getPackageName())
                            putString("class", LauncherActivity::class.java.canonicalName)
                            putInt("badgenumber", num)
                        }
                )
            } catch (e: Exception) {
                // ignore it
            }
        }

        @JvmStatic
        fun register(application: Application) {
            Logger2.d("HMSPushReceiver.register()")
            // Unlike the other methods, register requests a token without checking isAvailable;
            // the token itself arrives through onToken.
            HMSAgent.Push.getToken { rst ->
                Logger2.d("HMSAgent.requestToken()$rst")
            }
        }
    }

    override fun onPushMsg(context: Context?, msg: ByteArray?, token: String?) {
        Logger2.d("HMSPushReceiver.onPushMsg():$context, $msg, $token")
        // A message missing its context, payload or token is dropped before decoding.
        if (context == null || msg == null || token == null) return

        val pushData = String(msg, Charset.forName("UTF-8"))
        if (pushData.isBlank()) return

        // The decoded text is reported with the fixed tag "8", the same number passed as an Int in
        // reportToken.
        PushReporter.report(pushData, "8")
    }


    override fun onToken(context: Context, token: String, extras: Bundle?) {
        Logger2.d("HMSPushReceiver.onReceiveToken():$token, ${extras?.get("belongId")}")
        // A blank token is only logged as a failure and never reported.
        if (token.isBlank()) {
            Logger2.d("HMSPushReceiver.onTokenFailed():$extras")
        } else {
            Logger2.d("HMSPushReceiver.onToken():$token")
            PushReporter.reportToken(token, 8)
        }
    }

    class HMSNotificationArrival : NotificationListenerService() {

        /**
         * Holds the ids seen by this service instance; nothing shown removes them, so a later
         * notification reusing an id is skipped.
         */
        val handledIds = HashSet<Int>()

        override fun onListenerConnected() {
            Logger2.d("HMSPushReceiver.onListenerConnected()")
            // On connecting, notifications already on screen are processed so that none posted
            // before the listener bound are missed.
            if (activeNotifications.isEmpty()) return
            activeNotifications.forEach {
                handleNotification(it)
            }
        }

        override fun onNotificationPosted(sbn: StatusBarNotification?) {
            Logger2.d("HMSPushReceiver.onNotificationPosted()")
            if (sbn != null) {
                handleNotification(sbn)
            }
        }

        fun handleNotification(notification: StatusBarNotification) {
            Logger2.d("HMSPushReceiver.onNotificationArrival():$notification, ${notification.notification}")
            // The id is recorded before the channel check, so non-matching notifications are also
            // marked as handled.
            if (handledIds.contains(notification.id)) return
            handledIds.add(notification.id)

            // On API 26 and later the notification's channel id is compared; on older versions the
            // posting package name is compared instead.
            val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification.notification.channelId
            } else {
                notification.packageName
            }
            if ("com.huawei.android.pushagent" != channelId) return
        }
    }
}
