package core.app.shared.groupchat

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/** The group-chat entry endpoint; `uid` is the signed-in user who enters. */
interface GroupChatSender {
    @FormUrlEncoded
    @POST("api/chatgroup/join")
    suspend fun joinGroupChat(@Field("liveid") liveId: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>
}
