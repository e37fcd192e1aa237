/*
 * Opens the current user's own profile with actionId 1 after logging the link and user id, and
 * reports false when no one is logged in.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.UserInfoActivity
import com.galleza.soulmatch.formatLog
import androidx.lifecycle.MutableLiveData

class UserProfileRoute : BaseRoute() {
    override fun getName(): String = "userprofile"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>) {
        val url = inkeUri.toString()
        val userManager = UserManager.ins()
        Logger2.debug(formatLog("handle $url, ${userManager.userId()}"))
        // dispatch checks the session itself instead of relying on isLoginRequired alone.
        if (!userManager.isLogin) {
            flag.postValue(false)
            return
        }
        UserInfoActivity.Builder(context, userManager.userId(), actionId = 1).start()
        flag.postValue(true)
    }


}
