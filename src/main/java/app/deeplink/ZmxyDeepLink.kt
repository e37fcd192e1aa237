/*
 * Deep link "zmxy" that needs no login. It turns the URI's query parameters into a map and hands
 * it to a callback kept in the companion object. Whether or not a callback is set, `flag` gets
 * true.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData

@Suppress("UNCHECKED_CAST")
class ZmxyDeepLink : BaseRoute() {

    override fun getName(): String {
        return "zmxy"
    }

    override fun isLoginRequired(): Boolean {
        return false
    }

    override fun dispatch(context: Context, inkeUri: Uri, extra: Any?, flag: MutableLiveData<Boolean>) {
        val map = mutableMapOf<String?, String?>()
        inkeUri.queryParameterNames.forEach {
            // A missing value becomes "", so no value in the map is null. The keys come from the
            // URI's own parameter names.
            map[it] = inkeUri.getQueryParameter(it) ?: ""
        }
        // Drops "pname" before the map reaches the callback.
        map.remove("pname")
        val callback = callback
        if (callback != null) {
            callback(map as Map<String, String>)
        }
        flag.postValue(true)
    }

    companion object {

        /**
         * Shared by every instance, and it stays set until setCallback(null) is called.
         */
        private var callback : ((Map<String, String>) -> Unit)? = null

        fun setCallback(callback: ((Map<String, String>) -> Unit)?) {
            this.callback = callback
        }

    }

}
