package lib.app.core.conn

import lib.base.common.task.ConnTask
import org.json.JSONObject

/** A reward the system gave the user: its title and what it holds. */
class SystemRewardResult(val title: String, val content: String)

/** `system.reward`: the user was given a reward. */
class SystemRewardTask(private val onReward: (SystemRewardResult) -> Unit) : ConnTask("system.reward") {
    override fun handle(message: JSONObject) {
        onReward(SystemRewardResult(message.optString("title"), message.optString("content")))
    }
}
