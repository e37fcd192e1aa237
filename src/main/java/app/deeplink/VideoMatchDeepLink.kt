/*
 * Deep link "videomatch" that needs a signed-in user and opens matching from the top activity. It
 * reports through `flag` whether it ran. A top activity that is not a FragmentActivity gets false,
 * and no screen opens.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.debugLog
import com.galleza.soulmatch.link.MatchManager
import androidx.lifecycle.MutableLiveData
import com.galleza.common.util.Logger2

class VideoMatchDeepLink : BaseRoute() {

    override fun getName(): String {
        return "videomatch"
    }

    override fun isLoginRequired(): Boolean {
        return true
    }

    /**
     * `flag` is set with postValue, so its observers see the value later on the main thread.
     */
    override fun dispatch(context: Context, inkeUri: Uri, extra: Any?, flag: MutableLiveData<Boolean>) {
        Logger2.d(debugLog("uri = $inkeUri"))
        val topActivity = AppStateComponent.currentActivity()
        if (topActivity is FragmentActivity) {
            MatchManager.openMatch(topActivity, 2)
            flag.postValue(true)
        } else {
            flag.postValue(false)
        }
    }

}
