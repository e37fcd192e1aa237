package lib.base.core.service.provider.api

import android.content.Context
import android.content.Intent
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.LauncherActivity
import com.galleza.soulmatch.login.PhoneLoginActivity

/** The account pages and actions that other screens reach through ServiceProvider. */
class AccountEntryService {

    /** Opens the account page [page]: "ACCOUNT_SAFE" binds a phone number to the signed-in account. */
    fun openPage(context: Context, page: String, extra: String) {
        when (page) {
            "ACCOUNT_SAFE" -> PhoneLoginActivity.startBind(context)
            else -> Logger2.w("AccountEntryService", "openPage: no page $page ($extra)")
        }
    }

    /**
     * Handles the account action [action]. "CLICK_LOGOUT": the user logged out, so the signed-in user is cleared and
     * the app starts over from the launcher, whose checks lead to the login step.
     */
    fun handleAction(context: Context, action: String) {
        if (action != "CLICK_LOGOUT") return
        UserManager.ins().logout()
        context.startActivity(Intent(context, LauncherActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
