package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.soulmatch.GroupChatActivity
import e.p.u_2

/** `deep://app?pname=groupchat&liveid=<id>`: the public group chat of that live room. */
class GroupChatRoute : BaseRoute() {
    override fun getName(): String = "groupchat"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: u_2<Boolean>) {
        val liveId = inkeUri.getQueryParameter("liveid")?.toIntOrNull()
        if (liveId == null) {
            flag.m(false)
            return
        }
        GroupChatActivity.Launcher(context, liveId).start()
        flag.m(true)
    }
}
