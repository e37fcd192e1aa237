/*
 * Request body naming one message in a live room's chat group.
 */
package app.chatgroup.api

import com.google.gson.annotations.SerializedName

data class ApiChatGroupOpenRedPackParam(
    @SerializedName("liveid")
    val liveId: Int,
    @SerializedName("msgid")
    val msgId: Long
)
