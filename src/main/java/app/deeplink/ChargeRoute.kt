/*
 * Opens the charge screen, as a dialog over an ordinary FragmentActivity or as a full activity
 * otherwise, passing "5" as the from value either way.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.LauncherActivity
import com.galleza.soulmatch.RouterActivity
import com.galleza.soulmatch.user.charge.UserChargeActivity
import com.galleza.soulmatch.user.charge.UserChargeDialog
import androidx.lifecycle.MutableLiveData

class ChargeRoute : BaseRoute() {
    override fun getName(): String = "charge"

    override fun isLoginRequired(): Boolean = false

    init {
        // Clears the inherited homepage default, so this route carries no default tabs.
        defaultTabs = arrayOf()
    }

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>) {
        // RouterActivity and LauncherActivity take the activity branch even though they are
        // FragmentActivity instances.
        if (context is FragmentActivity && context !is RouterActivity && context !is LauncherActivity) {
            val scrollTo = 5
            UserChargeDialog(activity = context, from = scrollTo.toString()).show()
        } else {
            val scrollTo = 5
            UserChargeActivity.Builder(context = context).start(scrollTo.toString())
        }
        flag.postValue(true)
    }

}
