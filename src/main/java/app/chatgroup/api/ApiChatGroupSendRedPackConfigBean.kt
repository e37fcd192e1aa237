/*
 * Limits on sending a red packet in a room. Fields missing from the JSON keep their default of 0.
 */
package app.chatgroup.api

import com.google.gson.annotations.SerializedName

data class ApiChatGroupSendRedPackConfigBean(
    @SerializedName("max_golds")
    var maxGolds: Int = 0,

    @SerializedName("max_num")
    var maxNum: Int = 0,

    @SerializedName("max_single_golds")
    var maxSingleGolds: Int = 0,

    @SerializedName("least_single_golds")
    var leastSingleGolds: Int = 0
)
