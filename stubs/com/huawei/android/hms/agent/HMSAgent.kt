// Stand-in: Huawei's HMSAgent kit (com.huawei.android.hms.agent), the client of HMS on the phone. init keeps the app;
// connect and the push switches answer 0 (success) once it is initialised, an error code before; getToken asks
// Huawei's push service (com.huawei.hms.support.api.push.HmsPushService) for the token, which reaches the receiver.
package com.huawei.android.hms.agent

import android.app.Activity
import android.app.Application
import com.huawei.hms.support.api.push.HmsPushService

object HMSAgent {
    /** HMS's code for a client that is not connected. */
    private const val NOT_CONNECTED = -1005

    private var initialised: Application? = null

    /** The application [init] kept, while it is this process's application. */
    private val application: Application?
        get() = initialised?.takeIf {
            it === Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
        }

    /** Gets the result code of a request: 0 on success. */
    fun interface Handler {
        fun onResult(rst: Int)
    }

    @JvmStatic
    fun init(application: Application): Boolean {
        initialised = application
        return true
    }

    @JvmStatic
    fun connect(activity: Activity, handler: Handler) = handler.onResult(code())

    private fun code() = if (application != null) 0 else NOT_CONNECTED

    object Push {
        @JvmStatic
        fun enableReceiveNotifyMsg(enable: Boolean, handler: Handler) = handler.onResult(code())

        @JvmStatic
        fun enableReceiveNormalMsg(enable: Boolean, handler: Handler) = handler.onResult(code())

        /** Asks for the token, which reaches the app's PushReceiver.onToken. */
        @JvmStatic
        fun getToken(handler: Handler) {
            handler.onResult(code())
            application?.let { HmsPushService.requestToken(it) }
        }
    }
}
