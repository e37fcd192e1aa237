package lib.app.core.conn

import lib.base.common.task.ConnTask
import org.json.JSONObject

/** A level the user reached: `rich` (wealth) or `charm`, and the new level. */
class UserLevelResult(val type: String, val level: Int)

/** `user.rich_level`: the user's wealth level went up. */
class UserRichLevelTask(private val onLevel: (UserLevelResult) -> Unit) : ConnTask("user.rich_level") {
    override fun handle(message: JSONObject) {
        onLevel(UserLevelResult("rich", message.optInt("level")))
    }
}
