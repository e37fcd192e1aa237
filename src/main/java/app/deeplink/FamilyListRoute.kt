/*
 * Opens the family entry screen for a logged-in user and always reports success.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.soulmatch.family.FamilyEntryActivity
import androidx.lifecycle.MutableLiveData

class FamilyListRoute : BaseRoute() {
    override fun getName(): String = "familylist"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>)  {
        // No query parameter is read; the link only selects the screen.
        FamilyEntryActivity.Builder(context).start()
        flag.postValue(true)
    }
}
