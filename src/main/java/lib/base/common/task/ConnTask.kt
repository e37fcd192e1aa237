package lib.base.common.task

import lib.conn.client.launch.ConnLauncher
import lib.conn.core.observer.message.ConnListener
import org.json.JSONObject

/**
 * A handler of one long-connection message type: observes [type] from creation until [release] and hands each
 * message of that type in a pushed `{"ms":[...]}` to [handle].
 */
abstract class ConnTask(private val type: String) : ConnListener {
    init {
        ConnLauncher.registerObserver(type, "*", this)
    }

    override fun onMessage(obj: JSONObject) {
        val messages = obj.optJSONArray("ms") ?: return
        for (i in 0 until messages.length()) {
            messages.optJSONObject(i)?.takeIf { it.optString("tp") == type }?.let { handle(it) }
        }
    }

    protected abstract fun handle(message: JSONObject)

    fun release() {
        ConnLauncher.unregisterObserver(this)
    }
}
