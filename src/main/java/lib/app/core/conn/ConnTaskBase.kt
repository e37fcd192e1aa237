package lib.app.core.conn

import lib.base.common.task.ConnTask
import org.json.JSONObject

/** `user.intimacy`: the intimacy with `target_id` changed to `intimacy` (its text `value`). */
class ConnTaskBase(private val onIntimacy: (targetId: Int, intimacy: Int, value: String) -> Unit) :
    ConnTask("user.intimacy") {
    override fun handle(message: JSONObject) {
        onIntimacy(message.optInt("target_id"), message.optInt("intimacy"), message.optString("value"))
    }
}
