/*
 * Opens user verification only when LinkAlertManager reports idle and VideoLinkOne2OneActivity is
 * not linking, and reports false otherwise without opening anything.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.user.verify.UserVerifyActivity
import androidx.lifecycle.MutableLiveData

class VerifyRoute : BaseRoute() {
    override fun getName(): String = "verify"

    override fun isLoginRequired(): Boolean = false

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>)  {
        // Both states are read at dispatch time, and a busy state rejects the link rather than
        // queuing it.
        if (LinkAlertManager.isIdle() && !VideoLinkOne2OneActivity.isLinking()) {
            UserVerifyActivity.Builder(context).start()
            flag.postValue(true)
        } else {
            flag.postValue(false)
        }
    }

}
