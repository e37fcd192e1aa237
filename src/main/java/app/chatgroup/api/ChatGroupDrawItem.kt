package app.chatgroup.api

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.common.plugin.model.UserModel

/** One draw of a red packet: who, when ("HH:mm"), how many golds, and whether it is the largest. */
class ChatGroupDrawItem(
    var user: UserModel = UserModel(),
    var time: String = "",
    var gold: Int = 0,
    @SerializedName("is_best")
    var isBest: Boolean = false
)
