package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.soulmatch.family.FamilyEntryActivity
import e.p.u_2

class FamilyListRoute : BaseRoute() {
    override fun getName(): String = "familylist"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: u_2<Boolean>)  {
        FamilyEntryActivity.Builder(context).start()
        flag.m(true)
    }
}
