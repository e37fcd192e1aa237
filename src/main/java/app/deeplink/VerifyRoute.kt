package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.user.verify.UserVerifyActivity
import e.p.u_2

class VerifyRoute : BaseRoute() {
    override fun getName(): String = "verify"

    override fun isLoginRequired(): Boolean = false

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: u_2<Boolean>)  {
        if (LinkAlertManager.isIdle() && !VideoLinkOne2OneActivity.isLinking()) {
            UserVerifyActivity.Builder(context).start()
            flag.m(true)
        } else {
            flag.m(false)
        }
    }

}
