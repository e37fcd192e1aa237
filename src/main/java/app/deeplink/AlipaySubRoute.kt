package app.deeplink

import android.content.Context
import android.net.Uri
import e.p.u_2

class AlipaySubRoute : BaseRoute() {
    override fun getName(): String = "alipaysub"

    override fun isLoginRequired(): Boolean = false

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: u_2<Boolean>) {
        val params = LinkedHashMap<String, String>()
        inkeUri.queryParameterNames.forEach {
            params[it] = inkeUri.getQueryParameter(it) ?: ""
        }
        params.remove("pname")
        listener?.invoke(params)
        flag.m(true)
    }

    companion object {

        private var listener: ((params: Map<String, String>) -> Unit)? = null

        // 注册监听的接口
        fun register(l: ((params: Map<String, String>) -> Unit)?) {
            listener = l
        }
    }

}
