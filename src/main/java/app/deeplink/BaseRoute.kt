/*
 * Base for named deep-link routes: each subclass supplies a name, a login requirement and
 * dispatch, which reports its outcome through the flag LiveData.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import base.core.scheme.AppSchemeConfig
import androidx.lifecycle.MutableLiveData

abstract class BaseRoute {
    val excludedHosts = arrayOf("host", "Login", "sex", "info_complete", "auth")

    var defaultTabs = arrayOf("homepage")

    abstract fun getName(): String

    abstract fun isLoginRequired(): Boolean

    abstract fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>)

    open fun open(context: Context, intent: Any?) {
        val u: Uri = Uri.parse("${AppSchemeConfig.scheme}://app?pname=${getName()}")
        dispatch(context, u, intent, MutableLiveData())
    }
}
