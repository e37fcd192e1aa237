package com.galleza.soulmatch.business.push.notify

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.galleza.common.util.GlobalContext
import com.galleza.deep.R
import com.galleza.soulmatch.BaseNotification
import com.galleza.soulmatch.RouterComponent
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.business.push.passthrough.PushModel
import com.galleza.soulmatch.util.getGson
import lib.app.core.push.common.PushReporter

/**
 * The notifications of pushes that arrive while the app is in the background: a tap reports the click and opens the
 * push's link; they are cleared once the app is back in front.
 */
object NotifyPushCenter {

    /** The push channels by the source code their pushes are reported with. */
    enum class NotifyPushChannel(val source: String) { MiPush("5"), JPush("6"), HMS("8") }

    private const val ACTION_CLICK = "com.galleza.deep.push.NOTIFICATION_CLICK"
    private const val EXTRA_PUSH = "push"
    private const val EXTRA_SOURCE = "source"

    private var nextId = 1

    /** Posts [model] from [source] as a notification on the app's channel and reports its arrival. */
    fun notify(model: PushModel, source: String) {
        val context = GlobalContext.getAppContext()
        val id = nextId++
        val click = Intent(ACTION_CLICK).setClass(context, ClickReceiver::class.java)
            .putExtra(EXTRA_PUSH, getGson().toJson(model)).putExtra(EXTRA_SOURCE, source)
        val notification = NotificationCompat.Builder(context, "DEEP_DEFAULT_CHANNEL")
            .setSmallIcon(R.drawable.ic_push_notification)
            .setContentTitle(model.alert?.title)
            .setContentText(model.alert?.body)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_IMMUTABLE))
            .build()
        BaseNotification.instance.showNotification(id, notification)
        PushReporter.onArrive(model, source, "1")
        AppStateComponent.getAppStateLiveData().observe { state ->
            (state == 1).also { if (it) BaseNotification.instance.clearAllNotification() }
        }
    }

    /** A tapped notification: the click is reported and the link opened, as MiPush's click handler does. */
    class ClickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val model = getGson().fromJson(intent.getStringExtra(EXTRA_PUSH), NotifyPushModel::class.java) ?: return
            val channel = NotifyPushChannel.values().firstOrNull { it.source == intent.getStringExtra(EXTRA_SOURCE) }
            if (!model.taskid.isNullOrBlank() && channel != null) PushReporter.onNotificationClick(model, channel)
            if (!model.link.isNullOrBlank()) {
                RouterComponent.openUrl(GlobalContext.getApplication(), model.link + "&track_from=notice")
            }
        }
    }
}
