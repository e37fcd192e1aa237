/*
 * Opens the message list for the peer_id in the link and reports failure when that id is missing
 * or not an integer; the companion builds matching links.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.IMMessageListActivity
import androidx.lifecycle.MutableLiveData

class MessageRoute : BaseRoute() {
    override fun getName(): String = "message"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>) {
        Logger2.debug("Route:进入跳转消息列表逻辑")
        // 跳转到消息列表界面
        var peerId = -1
        var trackFrom = ""
        try {
            // A non-numeric peer_id throws NumberFormatException, which is caught below, so peerId
            // stays -1; a missing one yields -1 through the elvis fallback.
            peerId = inkeUri.getQueryParameter("peer_id")?.toInt() ?: -1
            trackFrom = inkeUri.getQueryParameter("track_from") ?: ""
        } catch (e: NullPointerException) {
        } catch (e: NumberFormatException) {
        } catch (e: IllegalStateException) {
        }
        // -1 doubles as the no-peer marker, so a link carrying peer_id=-1 also fails.
        if (peerId == -1) {
            flag.postValue(false)
            return
        }
        IMMessageListActivity.ActivityLauncher(context, peerId, from = trackFrom).start()
        Logger2.debug("Route:进入跳转消息列表逻辑:from=$trackFrom")
        flag.postValue(true)
    }


    companion object {

        /**
         * 构造消息跳转Scheme
         * @param peerId scheme中的peerId
         */
        fun buildDeepLink(peerId: Int): String {
            return "deep://app?pname=message&peer_id=$peerId"
        }

    }
}
