/*
 * Starts matching with argument 1 from the activity currently in front, and reports false without
 * starting anything when that activity is not a FragmentActivity.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.link.MatchManager
import androidx.lifecycle.MutableLiveData

class AudioMatchRoute : BaseRoute() {
    override fun getName(): String = "audiomatch"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>) {
        Logger2.debug(formatLog("uri = $inkeUri"))
        // The passed context is not used here, and a null current activity also fails the is-check
        // below, so it reports false.
        val activity = AppStateComponent.currentActivity()
        if (activity !is FragmentActivity) {
            flag.postValue(false)
            return
        }
        MatchManager.startMatch(activity, 1)
        flag.postValue(true)
    }

}
