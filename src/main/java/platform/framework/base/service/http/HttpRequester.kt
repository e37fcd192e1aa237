package platform.framework.base.service.http

import com.cynorex.network.ResponseReader
import com.quavatro.ingkee.network.http.param.ParamEntity
import lib.base.request.RequestHelper
import platform.framework.base.network.callback.ResultCallback
import request.RequestHandle

/**
 * Sends a ParamEntity as RequestHelper does and tells [ResultCallback] on the main thread: onSuccess when the answer's
 * dm_error is 0, else onFailure with its code and message.
 */
object HttpRequester {
    @JvmStatic
    fun <T : ResponseReader> sendWithCallback(param: ParamEntity, response: T, callback: ResultCallback<T>?, flag: Byte): RequestHandle<T> =
        RequestHandle(RequestHelper.request(param, response, null, flag).subscribe({
            if (it.errorCode == 0) callback?.onSuccess(it) else callback?.onFailure(it.errorCode, it.errorMsg.orEmpty())
        }, { callback?.onFailure(-1, it.message.orEmpty()) }))

    @JvmStatic
    fun <T : ResponseReader> send(param: ParamEntity, response: T, callback: ResultCallback<T>?, flag: Byte): RequestHandle<T> =
        sendWithCallback(param, response, callback, flag)
}
