/*
 * Opens the profile of the user named by the uid parameter when it is all digits, and posts
 * success even when it is not.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.galleza.soulmatch.UserInfoActivity
import androidx.lifecycle.MutableLiveData

class UserPageRoute : BaseRoute() {
    override fun getName(): String = "userpage"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>)  {
        val uid = inkeUri.getQueryParameter("uid") ?: ""
        if (uid.isNotBlank() && TextUtils.isDigitsOnly(uid)) {
            // For example, uid=123 opens user 123, while uid=12a or an empty uid opens nothing.
            UserInfoActivity.Builder(context = context, userId = uid.toInt()).start()
        }
        flag.postValue(true)
    }

}
