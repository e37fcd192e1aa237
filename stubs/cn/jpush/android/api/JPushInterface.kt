// Stand-in: JPush's client API (cn.jpush.android.api). The served SDK talks to JPush's own servers once started; this
// one registers at once: init makes the phone's registration id, keeps it in the app's preferences and hands it to the
// app's JPushMessageReceiver, as JPush's service does once connected (see cn.jpush.android.service.JPushService).
package cn.jpush.android.api

import android.content.Context
import cn.jpush.android.service.JPushService
import java.util.UUID

object JPushInterface {
    private const val PREFS = "jpush_stand_in"

    @JvmStatic
    fun setDebugMode(debug: Boolean) {}

    /** Registers this phone with the service: the kept registration id (made on first use) reaches the receiver. */
    @JvmStatic
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val id = prefs.getString("rid", null) ?: UUID.randomUUID().toString().replace("-", "").take(19).also {
            prefs.edit().putString("rid", it).apply()
        }
        JPushService.register(context, id)
    }

    /** The registration id, empty until [init] has registered. */
    @JvmStatic
    fun getRegistrationID(context: Context?): String =
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString("rid", null).orEmpty()
}

/** A custom (pass-through) message: the text the app's server sent. */
class CustomMessage {
    @JvmField
    var message: String? = null

    override fun toString() = "CustomMessage{message=$message}"
}

/** A notification JPush showed. */
class NotificationMessage {
    @JvmField
    var notificationTitle: String? = null

    @JvmField
    var notificationContent: String? = null

    override fun toString() = "NotificationMessage{title=$notificationTitle, content=$notificationContent}"
}
