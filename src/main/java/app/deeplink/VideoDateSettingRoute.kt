/*
 * Opens video date settings for a logged-in user after logging the link and user id, and reports
 * false when there is no session.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.link.VideoDateSettingActivity
import androidx.lifecycle.MutableLiveData

class VideoDateSettingRoute : BaseRoute() {
    override fun getName(): String = "videodatesetting"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>)  {
        val url = inkeUri.toString()
        val userManager = UserManager.ins()
        Logger2.debug(formatLog("handle $url, ${userManager.userId()}"))
        // The session is checked here inside dispatch as well, not only through isLoginRequired.
        if (!userManager.isLogin) {
            flag.postValue(false)
            return
        }
        // Query parameters are ignored, so every accepted link reaches the same screen.
        VideoDateSettingActivity.Launcher().start(context)
        flag.postValue(true)
    }

}
