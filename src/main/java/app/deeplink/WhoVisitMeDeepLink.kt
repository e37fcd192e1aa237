/*
 * Deep link "whovisitme" that opens the visitors screen once the user model is known. It reports
 * through `flag` whether it could begin: false when logged out or when the top activity is not a
 * FragmentActivity. WhoVisitMeObserver is handed, with the top activity, to the user-model
 * LiveData's `m`. The screen opens only when the observer receives a wrapper that holds a user.
 */
package app.deeplink

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.UserWatchMeActivity
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.debugLog
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2

class WhoVisitMeDeepLink : BaseRoute() {

    override fun getName(): String {
        return "whovisitme"
    }

    override fun isLoginRequired(): Boolean {
        return true
    }

    override fun dispatch(context: Context, inkeUri: Uri, extra: Any?, flag: MutableLiveData<Boolean>) {
        val url = inkeUri.toString()
        Logger2.d(debugLog("handle $url, ${UserManager.ins().user}"))
        // Login is checked again here, even though isLoginRequired returns true.
        if (UserManager.ins().isLogin) {
            val topActivity = AppStateComponent.currentActivity()
            if (topActivity is FragmentActivity) {
                UserModelRepositoryGlue.getUserModelLiveData().m(topActivity, WhoVisitMeObserver(topActivity))
                // True only means the observer was handed over. The screen may open later, or
                // never if no user arrives.
                flag.postValue(true)
            } else {
                flag.postValue(false)
            }
        } else {
            flag.postValue(false)
        }
    }

    /**
     * Keeps the activity it was built with, and starts the screen from it.
     */
    class WhoVisitMeObserver(private val activity : Activity) : Observer<UserModelWrapper> {
        override fun onChanged(t: UserModelWrapper?) {
            // Wrappers with no user are skipped, and the observer stays registered until one has a
            // user.
            if (t != null && t.user != null) {
                // One screen per link: a later change of the user (its VIP state) opens none.
                UserModelRepositoryGlue.getUserModelLiveData().removeObserver(this)
                // The user's VIP state picks how UserWatchMeActivity is launched.
                val active = t.user!!.isVip
                UserWatchMeActivity.Launcher(activity, active).start()
            }
        }
    }

}
