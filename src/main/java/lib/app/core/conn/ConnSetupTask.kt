package lib.app.core.conn

import lib.base.common.task.ConnTask
import org.json.JSONObject

/** `user.charm_level`: the user's charm level went up. */
class ConnSetupTask(private val onLevel: (UserLevelResult) -> Unit) : ConnTask("user.charm_level") {
    override fun handle(message: JSONObject) {
        onLevel(UserLevelResult("charm", message.optInt("level")))
    }
}
