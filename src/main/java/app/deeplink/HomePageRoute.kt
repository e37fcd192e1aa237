/*
 * Opens the home screen with an optional card_id from the link. open is overridden so that a
 * direct open is skipped when a task already has the home activity at its base.
 */
package app.deeplink

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.HomeActivity
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.getRunningTasks
import androidx.lifecycle.MutableLiveData

class HomePageRoute : BaseRoute() {

    override fun getName(): String = "homepage"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>) {
        Logger2.debug(formatLog("进入跳转首页逻辑"))
        val card_id = inkeUri.getQueryParameter("card_id")
        HomeActivity.Launcher(context, card_id).start()
        flag.postValue(true)
    }

    override fun open(context: Context, intent: Any?) {
        var stackContainHome = false
        val runingTasks: List<ActivityManager.RunningTaskInfo>? = getRunningTasks(5)
        runingTasks?.let {
            it.forEach {
                Logger2.debug(formatLog("后台栈 topActivity: ${it.topActivity}, runningNum: ${it.numRunning}, baseActivity: ${it.baseActivity}"))
                // 栈底已是首页时无需再启动首页
                if (it.baseActivity.className == HomeActivity::class.java.name) {
                    stackContainHome = true
                }
            }
        }
        // A null or empty task list is treated as having no home activity, so the home screen is
        // opened.
        if (runingTasks == null || runingTasks.isEmpty() || !stackContainHome) {
            Logger2.debug(formatLog("后台栈 <1 || 栈中不存在首页 先启动首页"))
            // The base open builds a link with pname=homepage and no card_id, so dispatch passes
            // null as the card id.
            super.open(context, intent)
        }
    }
}
