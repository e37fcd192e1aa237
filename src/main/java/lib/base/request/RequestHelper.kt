package lib.base.request

import com.cynorex.network.ResponseReader
import com.cynorex.network.RetrofitManager
import com.galleza.common.network.domain.OkHttpEventListenerFactory
import com.quavatro.ingkee.network.http.param.ParamEntity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import platform.framework.base.network.annotation.ParamAnnotations
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException

/**
 * Sends a ParamEntity: its fields as a JSON body (POST) to the URL of its `@Request` annotation. The answer fills
 * [response], which the observable emits on the main thread; a failure without an answer marks it failed with the
 * code OkHttpEventListenerFactory gives (a body that is not an envelope: the HTTP code).
 */
object RequestHelper {
    private val json = "application/json; charset=utf-8".toMediaType()

    fun <T : ResponseReader> request(param: ParamEntity, response: T, extra: Any?, flag: Byte): Observable<T> =
        Observable.fromCallable { send(param, response) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /** The request that ends a call: sent the same way. */
    fun <T : ResponseReader> requestStop(param: ParamEntity, response: T, extra: Any?, flag: Byte): Observable<T> =
        request(param, response, extra, flag)

    private fun <T : ResponseReader> send(param: ParamEntity, response: T): T {
        val request = requireNotNull(param.javaClass.getAnnotation(ParamAnnotations.Request::class.java)) {
            "${param.javaClass.name} has no @Request"
        }
        val url = request.builder.java.getDeclaredConstructor().newInstance().build(request, param)
        try {
            val body = RetrofitManager.gson.toJson(param).toRequestBody(json)
            RetrofitManager.client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
                val text = it.body?.string().orEmpty()
                try {
                    response.read(text)
                } catch (e: RuntimeException) {
                    response.fail(if (it.isSuccessful) OkHttpEventListenerFactory.INVALID_RESPONSE_EXCEPTION else it.code)
                }
            }
        } catch (e: IOException) {
            response.fail(OkHttpEventListenerFactory.getErrorCoder(e))
        } catch (e: IllegalArgumentException) {
            response.fail(OkHttpEventListenerFactory.MALFORMED_URL_EXCEPTION)
        }
        return response
    }
}
