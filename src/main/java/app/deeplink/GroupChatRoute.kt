/*
 * Opens the group chat of the live room named by a deep link's liveid, and posts to flag whether
 * the link was handled.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.soulmatch.GroupChatActivity
import androidx.lifecycle.MutableLiveData

/** `deep://app?pname=groupchat&liveid=<id>`: the public group chat of that live room. */
class GroupChatRoute : BaseRoute() {
    override fun getName(): String = "groupchat"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>) {
        val liveId = inkeUri.getQueryParameter("liveid")?.toIntOrNull()
        // An absent or non-numeric liveid, such as "12a", posts false and opens nothing.
        if (liveId == null) {
            flag.postValue(false)
            return
        }
        GroupChatActivity.Launcher(context, liveId).start()
        flag.postValue(true)
    }
}
