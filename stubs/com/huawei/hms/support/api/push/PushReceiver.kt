// Stand-in: HMS push 2.x's receiver base (com.huawei.hms.support.api.push) and Huawei's push service on the phone. The
// service hands the app's receivers (declared in the manifest for its actions) the token, pass-through messages, the
// push state and notification clicks as broadcasts; the base class turns each into its callback.
package com.huawei.hms.support.api.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

abstract class PushReceiver : BroadcastReceiver() {

    enum class Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

    override fun onReceive(context: Context, intent: Intent) {
        val token = intent.getStringExtra(HmsPushService.EXTRA_TOKEN)
        when (intent.action) {
            HmsPushService.ACTION_TOKEN -> onToken(context, token.orEmpty(), intent.extras)
            HmsPushService.ACTION_MESSAGE -> onPushMsg(context, intent.getByteArrayExtra(HmsPushService.EXTRA_MESSAGE), token)
            HmsPushService.ACTION_STATE -> onPushState(context, intent.getBooleanExtra(HmsPushService.EXTRA_STATE, false))
            HmsPushService.ACTION_CLICK -> onEvent(context, Event.NOTIFICATION_OPENED, intent.extras)
        }
    }

    open fun onToken(context: Context, token: String, extras: Bundle?) {}

    open fun onPushMsg(context: Context?, msg: ByteArray?, token: String?) {}

    open fun onPushState(context: Context?, pushState: Boolean) {}

    open fun onEvent(context: Context?, event: Event?, extras: Bundle?) {}
}

/** Huawei's push service on the phone: what Huawei's servers send to the app's token reaches its receivers. */
object HmsPushService {
    const val ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION"
    const val ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE"
    const val ACTION_STATE = "com.huawei.intent.action.PUSH_STATE"
    const val ACTION_CLICK = "com.huawei.android.push.intent.CLICK"
    internal const val EXTRA_TOKEN = "device_token"
    internal const val EXTRA_MESSAGE = "msg_data"
    internal const val EXTRA_STATE = "push_state"
    private const val PREFS = "hms_push_stand_in"

    /** The app's token, made on first use; the service hands it to the receiver. */
    fun requestToken(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val token = prefs.getString("token", null) ?: java.util.UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString("token", it).apply()
        }
        send(context, Intent(ACTION_TOKEN).putExtra(EXTRA_TOKEN, token).putExtra("belongId", "1"))
        send(context, Intent(ACTION_STATE).putExtra(EXTRA_STATE, true))
    }

    private fun token(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null)

    /** A pass-through message with [content]; only an app that got its token receives messages. */
    fun passThrough(context: Context, content: String) {
        val token = token(context) ?: return
        send(context, Intent(ACTION_MESSAGE).putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_MESSAGE, content.toByteArray()))
    }

    /** The user tapped a notification the service showed, which carried [extras]. */
    fun notificationClicked(context: Context, extras: Bundle) {
        token(context) ?: return
        send(context, Intent(ACTION_CLICK).putExtras(extras))
    }

    private fun send(context: Context, intent: Intent) = context.sendBroadcast(intent.setPackage(context.packageName))
}
