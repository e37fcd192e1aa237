/*
 * Bridges the JPush SDK into PushService. Registration IDs from onRegister, from onConnected, or
 * read on demand by the companion's register() are all forwarded through PushService.registerToken
 * with type 2. Non-blank custom message payloads go to PushService.startPushService tagged "6".
 * The companion's init turns SDK debug mode off and starts JPush with the Application. Arriving
 * notifications are only logged before the SDK base behavior runs.
 */
package com.galleza.soulmatch.business.push.jpush

import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import lib.app.core.push.common.service.PushService
import com.galleza.common.util.Logger2

class JPushCoreReceiver : JPushMessageReceiver() {

    override fun onRegister(context: Context?, registerId: String?) {
        Logger2.i("JPushCoreReceiver.onRegister():$context, $registerId")
        // A null context or ID returns silently, while a blank ID is logged as a token failure and
        // not registered.
        if (context == null || registerId == null) {
            return
        }
        if (registerId.isNotBlank()) {
            Logger2.i("JPushCoreReceiver.onToken():$registerId")
            PushService.registerToken(registerId, 2)
        } else {
            Logger2.i("JPushCoreReceiver.onTokenFailed()")
        }
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        Logger2.i("JPushCoreReceiver.onConnected():$context, $isConnected")
        // Each successful connection re-reads the registration ID and forwards it when non-blank,
        // giving PushService a second path besides onRegister.
        if (isConnected) {
            val registerId = JPushInterface.getRegistrationID(context)
            if (!registerId.isNullOrBlank()) {
                Logger2.i("JPushCoreReceiver.onToken():$registerId")
                PushService.registerToken(registerId, 2)
            }
        } else {
            Logger2.i("JPushCoreReceiver.onTokenFailed()")
        }
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        Logger2.i("JPushCoreReceiver.onMessage():$context, $customMessage")
        if (context == null || customMessage == null) {
            return
        }
        val text = customMessage.message
        // A missing or whitespace-only payload is dropped, so startPushService only ever receives
        // non-blank text.
        if (text.isNullOrBlank()) {
            return
        }
        PushService.startPushService(text, "6")
    }

    override fun onNotifyMessageArrived(
        context: Context?,
        notificationMessage: NotificationMessage?
    ) {
        Logger2.i("JPushCoreReceiver.onRegister():$context, $notificationMessage")
        // Calling super keeps the SDK's default handling of the arrived notification.
        super.onNotifyMessageArrived(context, notificationMessage)
    }

    companion object {

        @JvmStatic
        fun init(application: Application) {
            JPushInterface.setDebugMode(false)
            JPushInterface.init(application)
        }

        @JvmStatic
        fun register(application: Application) {
            val registerId = JPushInterface.getRegistrationID(application)
            Logger2.i("JPushCoreReceiver.register():$registerId")
            // Unlike the blank checks in the callbacks, TextUtils.isEmpty lets a whitespace-only
            // ID through; only null or "" is skipped.
            if (!TextUtils.isEmpty(registerId)) {
                PushService.registerToken(registerId, 2)
            }
        }
    }
}
