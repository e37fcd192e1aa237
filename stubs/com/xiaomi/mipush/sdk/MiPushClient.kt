// Stand-in: the MiPush SDK (com.xiaomi.mipush.sdk) and Xiaomi's push service on the phone (the "xmsf" package, which
// MIUI phones hold). registerPush makes the phone's regId, keeps it in the app's preferences and hands the command
// result to the app's PushMessageReceiver (declared in the manifest); MiPushService hands it pass-through messages and
// notification arrivals and clicks, as the service does with what Xiaomi's servers send to a registered app.
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import java.io.Serializable
import java.util.UUID

object MiPushClient {
    const val COMMAND_REGISTER = "register"
    internal const val PREFS = "mipush_stand_in"

    /** Registers the app ([appId], [appKey]) with the service; the new regId reaches the receiver's onCommandResult. */
    @JvmStatic
    fun registerPush(context: Context, appId: String, appKey: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val regId = prefs.getString("reg_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("reg_id", it).putString("app_id", appId).apply()
        }
        Logger.logger?.log("register app $appId: $regId")
        MiPushService.send(context, MiPushService.ACTION_COMMAND, MiPushCommandMessage().apply {
            command = COMMAND_REGISTER
            resultCode = 0
            commandArguments = listOf(regId)
        })
    }

    /** Whether Xiaomi's push service is on this phone. */
    @JvmStatic
    fun shouldUseMIUIPush(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(MiPushService.PACKAGE, 0)
        true
    } catch (e: Exception) {
        false
    }

    /** The regId, empty until [registerPush] has registered. */
    @JvmStatic
    fun getRegId(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("reg_id", null).orEmpty()
}

/** Where the SDK writes its log. */
object Logger {
    internal var logger: LoggerInterface? = null

    @JvmStatic
    fun setLogger(context: Context, logger: LoggerInterface) {
        this.logger = logger
    }
}

/** A message the app's server sent: [content] is its payload. */
class MiPushMessage : Serializable {
    var content: String? = null
    var isNotified = false

    override fun toString() = "MiPushMessage{content=$content, notified=$isNotified}"
}

/** The result of a command (register...): [resultCode] 0 on success, with the [commandArguments]. */
class MiPushCommandMessage : Serializable {
    var command: String? = null
    var resultCode: Long = 0
    var reason: String? = null
    var commandArguments: List<String> = emptyList()

    override fun toString() = "MiPushCommandMessage{command=$command, resultCode=$resultCode, reason=$reason}"
}

/** The app's receiver base: turns the service's broadcasts into callbacks. */
abstract class PushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val payload = intent.getSerializableExtra(MiPushService.EXTRA_PAYLOAD)
        when (intent.action) {
            MiPushService.ACTION_COMMAND -> onCommandResult(context, payload as MiPushCommandMessage)
            MiPushService.ACTION_ARRIVED -> onNotificationMessageArrived(context, payload as MiPushMessage)
            MiPushService.ACTION_MESSAGE -> (payload as MiPushMessage).let {
                if (it.isNotified) onNotificationMessageClicked(context, it) else onReceivePassThroughMessage(context, it)
            }
        }
    }

    open fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {}

    open fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {}

    open fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {}

    open fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {}

    open fun onRequirePermissions(context: Context?, permissions: Array<String>?) {}
}

/** Xiaomi's push service on the phone: what Xiaomi's servers send to the registered app reaches its receiver. */
object MiPushService {
    const val PACKAGE = "com.xiaomi.xmsf"
    const val ACTION_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE"
    const val ACTION_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED"
    const val ACTION_COMMAND = "com.xiaomi.mipush.ERROR"
    internal const val EXTRA_PAYLOAD = "mipush_payload"

    /** A pass-through message with [content]. */
    fun passThrough(context: Context, content: String) = message(context, ACTION_MESSAGE, content, false)

    /** The service showed a notification with [content]. */
    fun notificationArrived(context: Context, content: String) = message(context, ACTION_ARRIVED, content, true)

    /** The user tapped the notification with [content]. */
    fun notificationClicked(context: Context, content: String) = message(context, ACTION_MESSAGE, content, true)

    /** Messages reach only a registered app. */
    private fun message(context: Context, action: String, content: String, notified: Boolean) {
        if (MiPushClient.getRegId(context).isEmpty()) return
        send(context, action, MiPushMessage().apply {
            this.content = content
            isNotified = notified
        })
    }

    internal fun send(context: Context, action: String, payload: Serializable) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra(EXTRA_PAYLOAD, payload))
    }
}
