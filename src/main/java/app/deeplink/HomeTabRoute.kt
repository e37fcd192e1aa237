/*
 * Selects the home tab named by the tabtype parameter. When the context is already HomeActivity it
 * switches in place; otherwise it launches HomeActivity with that value.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.HomeActivity
import com.galleza.soulmatch.formatLog
import androidx.lifecycle.MutableLiveData

class HomeTabRoute : BaseRoute(){
    override fun getName(): String = "hometab"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>) {
        Logger2.debug(formatLog("uri = $inkeUri"))
        val cardId = inkeUri.getQueryParameter("tabtype")
        Logger2.debug(formatLog("HomeTabRoute cardId= $cardId"))
        if (context is HomeActivity) {
            // Without tabtype the current HomeActivity is left unchanged, yet success is still
            // posted.
            cardId?.let { context.selectTabById(it) }
        } else {
            HomeActivity.Launcher(context, cardId).start()
        }
        flag.postValue(true)
    }


}
