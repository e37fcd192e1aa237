/*
 * Forwards the query parameters of an alipaysub deep link, minus pname, to one process-wide
 * listener set through register, then reports success.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData

class AlipaySubRoute : BaseRoute() {
    override fun getName(): String = "alipaysub"

    override fun isLoginRequired(): Boolean = false

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>) {
        val params = LinkedHashMap<String, String>()
        inkeUri.queryParameterNames.forEach {
            // A parameter with no value maps to an empty string, and for a repeated name
            // getQueryParameter gives only its first value.
            params[it] = inkeUri.getQueryParameter(it) ?: ""
        }
        params.remove("pname")
        listener?.invoke(params)
        flag.postValue(true)
    }

    companion object {

        private var listener: ((params: Map<String, String>) -> Unit)? = null

        // 注册监听的接口
        fun register(l: ((params: Map<String, String>) -> Unit)?) {
            listener = l
        }
    }

}
