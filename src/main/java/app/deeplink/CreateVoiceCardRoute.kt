/*
 * Asks the medal repository for the current user's medals and lets Callback choose between the
 * user page and voice-card creation.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import app.UserMedalRepository
import com.galleza.common.util.UserManager
import com.quavatro.ingkee.network.http.DefaultSubscriber
import androidx.lifecycle.MutableLiveData

class CreateVoiceCardRoute : BaseRoute() {
    override fun getName(): String = "createvoicecard"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(
        context: Context,
        inkeUri: Uri,
        intent: Any?,
        flag: MutableLiveData<Boolean>
    ) {
        val userId = UserManager.ins().userId()
        //先请求
        UserMedalRepository.getUserMedals(listOf(userId),false)
            .doOnNext(Callback(userId = userId, context = context))
            .subscribe(DefaultSubscriber("request user voice card status error."+userId))
        // Success is posted right after subscribing, before the request finishes, so it does not
        // mean a screen opened.
        flag.postValue(true)
    }

}
