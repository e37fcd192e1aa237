/*
 * Wraps the system NotificationManager in a singleton for posting and clearing notifications. The
 * manager is built lazily on first use. On Android O and later, that same step registers a
 * high-importance default channel if one with that ID does not exist yet, so notifications posted
 * through showNotification can target it. Exceptions from notify and cancelAll are caught inside
 * each method and do not reach callers.
 */
package com.galleza.soulmatch

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import lib.core.common.device.service.SystemServices
import com.galleza.common.util.Logger2

class BaseNotification private constructor() {
    companion object {
        /**
         * Reads the InstanceHolder object, whose JVM class initialization creates exactly one
         * BaseNotification.
         */
        @JvmStatic
        val instance = InstanceHolder.instance
    }

    private val mNotificationManager by lazy {
        SystemServices.getNotificationManager().apply {
            // register channelID
            Logger2.d(formatLog("BaseNotification..registerChannelID():DEEP_DEFAULT_CHANNEL, 深得我心消息通知服务"))
            // Notification channels exist only from API 26 (O). On older versions registration is
            // skipped and the lazy value is just the manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.getNotificationChannel("DEEP_DEFAULT_CHANNEL")?.also {
                    Logger2.d(formatLog("BaseNotification..available():$it"))
                } ?: let {
                    val channel = NotificationChannel("DEEP_DEFAULT_CHANNEL",
                            "深得我心消息通知服务", NotificationManager.IMPORTANCE_HIGH)
                    channel.description = "深得我心的消息通知权限，请打开允许通知，以防你不能及时收到消息通知。"
                    this.createNotificationChannel(channel)
                    Logger2.d(formatLog("BaseNotification..create():$channel"))
                }
            }
        }
    }

    fun clearAllNotification() {
        Logger2.d(formatLog("clearAllNotification"))
        try {
            getNotificationManager().cancelAll()
        } catch (e: Exception) {
        } finally {
        }
    }

    fun showNotification(id: Int, notification: Notification) {
        Logger2.d(formatLog("showNotification:$id, $notification"))
        try {
            getNotificationManager().notify(id, notification)
        } catch (e: Exception) {
        } finally {
        }
    }

    fun getNotificationManager(): NotificationManager {
        return mNotificationManager
    }

    private object InstanceHolder {
        val instance = BaseNotification()
    }
}
