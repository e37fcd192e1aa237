/*
 * Red-packet details as the server returns them. Every field defaults to null and stays null when
 * absent, so readers must check each one.
 */
package app.chatgroup.api

import com.galleza.soulmatch.bean.GroupChatRedPackContent
import com.google.gson.annotations.SerializedName

data class ApiChatGroupRedPackInfoBean(
    @SerializedName("redpack_content")
    var redPackContent: GroupChatRedPackContent? = null,

    @SerializedName("rec_list")
    var drawList: List<ChatGroupDrawItem>? = null,

    @SerializedName("rec_desc")
    var recDesc: String? = null,

    @SerializedName("extra_comment")
    var extraComment: List<String>? = null
    )
