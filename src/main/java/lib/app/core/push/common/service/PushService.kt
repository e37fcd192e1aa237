package lib.app.core.push.common.service

import android.app.Application
import com.app.core.push.base.handler.PushDispatcher
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.ConnectionBase
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.MessageFloatViewManager
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.business.push.hpush.HMSPushReceiver
import com.galleza.soulmatch.business.push.jpush.JPushCoreReceiver
import com.galleza.soulmatch.business.push.mpush.MiPushCoreReceiver
import com.galleza.soulmatch.business.push.notify.NotifyPushCenter
import com.galleza.soulmatch.business.push.passthrough.PushModel
import com.galleza.soulmatch.util.getGson
import lib.app.core.push.common.api.PushApi

/**
 * The push channels (JPush, MiPush, HMS): started with the app, asked for their tokens again after a login; a token
 * reaches the server for the signed-in user, and each pass-through message goes to the dispatcher.
 */
object PushService : ConnectionBase() {

    override fun initialize(application: Application) {
        JPushCoreReceiver.init(application)
        MiPushCoreReceiver.init(application)
        HMSPushReceiver.init(application)
    }

    override fun onLogin() {
        val application = GlobalContext.getApplication()
        JPushCoreReceiver.register(application)
        MiPushCoreReceiver.register(application)
        HMSPushReceiver.register(application)
    }

    /** Sends push token [id] of [channel] (2 JPush, 3 MiPush, 8 HMS) for the signed-in user; none is sent before a login. */
    fun registerToken(id: String, channel: Int) {
        if (!UserManager.ins().isLogin) return
        RetrofitManager.request(PushApi::class.java, block = { registerToken(id, channel) })
    }

    /**
     * The dispatcher: the pass-through message [text] from [source] goes to the PushHandler of its type; one that no
     * handler takes shows as the float banner while the app is in front, else as a notification.
     */
    fun startPushService(text: String, source: String) {
        val model = try {
            getGson().fromJson(text, PushModel::class.java)
        } catch (e: Exception) {
            Logger2.e("PushService.startPushService():$source, $e")
            null
        } ?: return
        if (PushDispatcher.dispatch(model)) return
        if (AppStateComponent.isAppForeground()) {
            MessageFloatViewManager.showMessage(model)
        } else {
            NotifyPushCenter.notify(model, source)
        }
    }
}
