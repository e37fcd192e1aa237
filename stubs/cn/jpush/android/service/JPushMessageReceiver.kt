// Stand-in: JPush's receiver base (cn.jpush.android.service) and its push service on the phone. The service hands the
// app's receiver (declared in the manifest for RECEIVE_MESSAGE) the registration, the connection, custom messages and
// notification arrivals and clicks as broadcasts; the base class turns each into its callback.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage

abstract class JPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val text = intent.getStringExtra(JPushService.EXTRA_TEXT)
        val notification = NotificationMessage().apply {
            notificationTitle = intent.getStringExtra(JPushService.EXTRA_TITLE)
            notificationContent = text
        }
        when (intent.getStringExtra(JPushService.EXTRA_KIND)) {
            "register" -> onRegister(context, text)
            "connected" -> onConnected(context, true)
            "message" -> onMessage(context, CustomMessage().apply { message = text })
            "arrived" -> onNotifyMessageArrived(context, notification)
            "opened" -> onNotifyMessageOpened(context, notification)
        }
    }

    open fun onRegister(context: Context?, registrationId: String?) {}

    open fun onConnected(context: Context?, isConnected: Boolean) {}

    open fun onMessage(context: Context?, customMessage: CustomMessage?) {}

    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {}

    /** As the SDK does by default: a tapped notification opens the app's launcher screen. */
    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        context ?: return
        context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}

/** JPush's service on the phone: what JPush's servers send reaches the app's receiver through it. */
object JPushService {
    const val ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE"
    internal const val EXTRA_KIND = "jpush_kind"
    internal const val EXTRA_TEXT = "jpush_text"
    internal const val EXTRA_TITLE = "jpush_title"

    internal fun register(context: Context, id: String) {
        send(context, "register", id)
        send(context, "connected", id)
    }

    /** A custom message with [text]; dropped while the phone is not registered. */
    fun customMessage(context: Context, text: String) = send(context, "message", text)

    /** A notification JPush showed, with [content] as its text. */
    fun notificationArrived(context: Context, title: String, content: String) = send(context, "arrived", content, title)

    /** The user tapped a notification JPush showed. */
    fun notificationOpened(context: Context, title: String, content: String) = send(context, "opened", content, title)

    private fun send(context: Context, kind: String, text: String, title: String? = null) {
        if (JPushInterface.getRegistrationID(context).isEmpty()) return
        context.sendBroadcast(
            Intent(ACTION).setPackage(context.packageName)
                .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_TEXT, text).putExtra(EXTRA_TITLE, title)
        )
    }
}
