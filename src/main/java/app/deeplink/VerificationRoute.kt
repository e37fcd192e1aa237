/*
 * Checks riskid, type and uid from the link, showing a toast and reporting false when any is
 * blank. Otherwise it opens the risk-control screen and posts what its open call returns.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.galleza.common.util.Logger2
import com.galleza.common.util.ToastUtils as ToastUtil
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.riskcontrol.RiskControlActivity
import androidx.lifecycle.MutableLiveData

class VerificationRoute : BaseRoute() {
    override fun getName(): String = "verification"

    override fun isLoginRequired(): Boolean = false

    init {
        // Clears the inherited default tabs.
        defaultTabs = arrayOf()
    }

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>)  {
        val riskId = inkeUri.getQueryParameter("riskid") ?: ""
        if (riskId.isBlank()) {
            ToastUtil.show("风控处理出错")
            flag.postValue(false)
            return
        }
        val type = inkeUri.getQueryParameter("type") ?: ""
        val uid = inkeUri.getQueryParameter("uid") ?: ""
        // msg may be empty; only riskid, type and uid are required.
        val msg = inkeUri.getQueryParameter("msg") ?: ""
        if (type.isBlank() || uid.isBlank()) {
            Logger2.error(formatLog("VerificationRoute type is illegal"))
            ToastUtil.show("风控类型错误")
            flag.postValue(false)
            return
        }
        // Requires the context to be a FragmentActivity, since any other context makes the cast
        // throw before the flag is posted.
        flag.postValue(RiskControlActivity.open((context as FragmentActivity), type, riskId, uid, msg))
    }


}
