/*
 * RxJava callback for a user-medal response: it finds the entry for userId and opens that user's
 * page if it has a card, or the card creation screen if not.
 */
package app.deeplink

import android.content.Context
import com.cynorex.network.ApiResponse
import com.galleza.soulmatch.UserInfoActivity
import com.galleza.soulmatch.UserMedalList
import com.galleza.soulmatch.voice.VoiceCardCreateActivity
import rx.functions.Action1 as b

class Callback(val userId: Int, val context: Context) : b<ApiResponse<UserMedalList>?> {
    override fun call(response: ApiResponse<UserMedalList>?) {
        // A null or failed response, a null or empty list, or no entry for userId each end without
        // opening a screen.
        if (response == null || !response.isSuccess) return
        val ownUserMedal = response.data?.list?.let { list ->
            if (list.isEmpty() == true) return
            list.find { it.userId == userId }
        }
        ownUserMedal?.let {
            if (it.hasCard) {
                //开始跳转用户页（查看
                UserInfoActivity.Builder(context = context, userId = userId).start()

            } else {
                //开始跳转创建页
                VoiceCardCreateActivity.Builder(context = context).start()
            }
        }
    }
}
