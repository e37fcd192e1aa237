/*
 * Connects the Xiaomi MiPush SDK to the app's push pipeline. init registers with MiPush only when
 * isActive (China region plus MIUI push support) and DeviceEnv allows push, reading the app id and
 * key from manifest meta-data. Register command results arrive in onCommandResult, which forwards
 * the token to PushService with type 3, as register() does for an ID read on demand. Pass-through
 * payloads go raw to PushService. Notification payloads are parsed as PushModel JSON and filtered
 * on link, timestamp and taskid, then reported as arrivals or, on click, reported and routed to
 * their link.
 */
package com.galleza.soulmatch.business.push.mpush

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import androidx.core.app.ActivityCompat
import com.galleza.soulmatch.RouterComponent
import com.galleza.soulmatch.business.push.notify.NotifyPushCenter.NotifyPushChannel
import com.galleza.soulmatch.business.push.notify.NotifyPushModel
import com.galleza.soulmatch.business.push.passthrough.PushModel
import com.galleza.soulmatch.getCurrentActivity
import com.galleza.soulmatch.util.getGson
import com.quavatro.ingkee.mechanism.config.InkeConfig
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.app.core.push.common.PushReporter
import lib.app.core.push.common.region.RegionHelper
import lib.app.core.push.common.service.PushService
import com.galleza.common.util.GlobalContext
import lib.base.util.kit.device.DeviceEnv
import com.galleza.common.util.Logger2

class MiPushCoreReceiver : PushMessageReceiver() {

    override fun onReceivePassThroughMessage(
        context: Context?,
        miPushMessage: MiPushMessage?
    ) {
        Logger2.i("MiPushCoreReceiver.onReceivePassThroughMessage():$context, $miPushMessage")
        if (context == null || miPushMessage == null) {
            return
        }
        val content = miPushMessage.content
        if (content.isNullOrBlank()) {
            return
        }
        // Pass-through content is forwarded unparsed with source "5"; no JSON validation happens
        // in this receiver.
        PushService.startPushService(content, "5")
    }

    override fun onNotificationMessageClicked(
        context: Context?,
        miPushMessage: MiPushMessage?
    ) {
        Logger2.i("MiPushCoreReceiver.onNotificationMessageClicked():$context, $miPushMessage")
        miPushMessage?.let { message ->
            val content = message.content
            if (content.isNullOrBlank()) return
            // Malformed JSON yields null instead of throwing out of the receiver; the exception is
            // logged only in debug packages.
            val model: PushModel? = try {
                getGson().fromJson(message.content, PushModel::class.java)
            } catch (e: Exception) {
                if (InkeConfig.isDebugPkg) Logger2.e(e.toString())
                null
            }
            model ?: return
            // A model with no link or a non-positive timestamp, for example timestamp 0, is
            // ignored, so neither reporting nor navigation happens.
            if (model.link.isNullOrBlank() || model.timestamp <= 0) return
            val taskId = model.taskid ?: ""
            // Only pushes with a non-blank taskid are reported and opened; a null taskid becomes
            // "" and falls through with no action.
            if (taskId.isNotBlank()) {
                // The parsed fields are copied into a NotifyPushModel because
                // PushReporter.onNotificationClick takes that type rather than PushModel.
                val notifyPushModel = NotifyPushModel()
                notifyPushModel.taskid = model.taskid
                notifyPushModel.type = model.type
                notifyPushModel.link = model.link
                notifyPushModel.timestamp = model.timestamp
                notifyPushModel.busi_type = model.busi_type
                PushReporter.onNotificationClick(
                    notifyPushModel, NotifyPushChannel.MiPush
                )
                // The suffix is joined with "&", so a link "x?id=1" opens as
                // "x?id=1&track_from=notice".
                RouterComponent.openUrl(
                    GlobalContext.getApplication(),
                    model.link + "&track_from=notice"
                )
            }
        }
    }

    override fun onNotificationMessageArrived(
        context: Context?,
        miPushMessage: MiPushMessage?
    ) {
        Logger2.i("MiPushCoreReceiver.onNotificationMessageArrived():$context, $miPushMessage")
        miPushMessage?.let { message ->
            val content = message.content
            // Same parsing and filters as the click path, so arrivals and clicks are reported for
            // the same set of messages.
            if (content.isNullOrBlank()) return
            val model: PushModel? = try {
                getGson().fromJson(message.content, PushModel::class.java)
            } catch (e: Exception) {
                if (InkeConfig.isDebugPkg) Logger2.e(e.toString())
                null
            }
            model ?: return
            if (model.link.isNullOrBlank() || model.timestamp <= 0) return
            val taskId = model.taskid ?: ""
            if (taskId.isNotBlank()) {
                PushReporter.onArrive(model, "5", "1")
            }
        }
    }

    override fun onCommandResult(
        context: Context?,
        miPushCommandMessage: MiPushCommandMessage?
    ) {
        Logger2.i("MiPushCoreReceiver.onCommandResult():$context, $miPushCommandMessage")
        miPushCommandMessage?.let { message ->
            if (context == null) return
            val command = message.command
            // Results of commands other than registration are only logged by the line above.
            if (MiPushClient.COMMAND_REGISTER != command) return
            val resultCode = message.resultCode
            // Result code 0 with at least one argument counts as success, and the first argument
            // is cast to String as the registration ID; anything else is logged with the SDK's
            // reason.
            if (resultCode == 0L && message.commandArguments.size > 0) {
                val registerId = message.commandArguments[0] as String
                Logger2.i("MiPushCoreReceiver.onToken():$registerId")
                PushService.registerToken(registerId, 3)
            } else {
                Logger2.i("MiPushCoreReceiver.onTokenFailed():$resultCode, ${message.reason}")
            }
        }
    }

    override fun onRequirePermissions(context: Context?, permissions: Array<String>?) {
        Logger2.i("MiPushCoreReceiver.onRequirePermissions():$context, $permissions")
        if (context == null || permissions == null) {
            return
        }
        // The request runs in a coroutine that looks up the current activity; when that lookup
        // returns null the request is dropped. Request code 0 is used.
        GlobalScope.launch {
            val activity = getCurrentActivity()
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissions, 0)
            }
        }

    }

    companion object {

        @JvmStatic
        fun init(application: Application) {
            Logger2.i("MiPushCoreReceiver.init():${isActive(application)}")
            // Both the region/MIUI check and the device push setting must pass before any manifest
            // reading or registration happens.
            val isInit = isActive() && DeviceEnv.isPushAllowed()
            if (isInit) {
                val info = application.packageManager
                    .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
                // Meta-data values have the form "prefix=value"; only the part after "=" is used
                val appId = info.metaData
                    .getString("com.mi.push.app_id")?.split("=")?.get(1)
                val appKey = info.metaData
                    .getString("com.mi.push.app_key")?.split("=")?.get(1)
                Log.e("push", "mi push: AppId = $appId AppKey set = ${!appKey.isNullOrBlank()}")
                // Registration is skipped when either value is missing, so registerPush never
                // receives a blank id or key.
                if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
                    return
                }
                MiPushClient.registerPush(application, appId, appKey)
                Logger.setLogger(application, MiPushLogger())
            }
        }

        @JvmStatic
        fun isActive(application: Application = GlobalContext.getApplication()): Boolean {
            // The && short-circuits, so outside China MiPushClient is not queried and the result
            // is false.
            return RegionHelper.isChina() && MiPushClient.shouldUseMIUIPush(application)
        }

        @JvmStatic
        fun register(application: Application) {
            val registerId = MiPushClient.getRegId(application)
            Logger2.i("MiPushCoreReceiver.register():$registerId")
            if (!TextUtils.isEmpty(registerId)) {
                PushService.registerToken(registerId, 3)
            }
        }

        @JvmStatic
        fun setBadge(badge: Int) {
            if (!isActive()) return
        }

        /**
         * Adapts MiPush's LoggerInterface to Logger2 with a "[MiPushClient]" prefix; the error
         * variant logs only the throwable's message, not its stack trace.
         */
        private class MiPushLogger : LoggerInterface {

            override fun log(content: String) {
                Logger2.printf("[MiPushClient]log():%s", content)
            }

            override fun log(content: String, throwable: Throwable) {
                Logger2.printf("[MiPushClient]error():%s\n%s", content, throwable.message)
            }
        }
    }
}
