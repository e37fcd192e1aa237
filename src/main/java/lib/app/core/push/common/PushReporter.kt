package lib.app.core.push.common

import com.cynorex.network.RetrofitManager
import com.galleza.soulmatch.business.push.notify.NotifyPushCenter.NotifyPushChannel
import com.galleza.soulmatch.business.push.notify.NotifyPushModel
import com.galleza.soulmatch.business.push.passthrough.PushModel
import lib.app.core.push.common.api.PushApi
import lib.app.core.push.common.service.PushService

/** What the push channels report: tokens, pass-through messages, arrived and tapped notifications. */
object PushReporter {

    fun reportToken(token: String, channel: Int) = PushService.registerToken(token, channel)

    /** A pass-through message [data] from [source], handed on as the other channels' are. */
    fun report(data: String, source: String) = PushService.startPushService(data, source)

    /** The push [model] from [source] arrived as [type] (1 a notification). */
    fun onArrive(model: PushModel, source: String, type: String) {
        RetrofitManager.request(PushApi::class.java, block = { reportArrive(model.taskid, source, type) })
    }

    fun onNotificationClick(model: NotifyPushModel, channel: NotifyPushChannel) {
        RetrofitManager.request(PushApi::class.java, block = { reportClick(model.taskid, channel.source) })
    }
}
