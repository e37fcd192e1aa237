package com.cynorex.network

import app.kit.response.ResponseCache
import com.galleza.common.network.domain.OkHttpEventListenerFactory
import com.galleza.common.util.Logger2
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A request: called on the Retrofit service it is given both as receiver and as parameter, so callers may write
 * `{ fetch() }` or `{ it.fetch() }`.
 */
typealias ServiceCall<S, R> = suspend S.(S) -> R

/**
 * Sends the app's requests: [block] runs on a Retrofit service of [HostResolver]'s host for the key (App_HOST unless
 * named) off the main thread; its result goes to `success` when it passes the check (by default: non-null and, for an
 * envelope, dm_error 0), else to `fail`; an exception (no answer, HTTP error, unreadable body) goes to `error` and
 * leaves the result null for `complete`. Callbacks run on the main thread. Callers name these callbacks in many
 * ways; the overloads below serve each call shape.
 */
object RetrofitManager {
    val instance: RetrofitManager get() = this

    internal val gson = Gson()
    internal val client: OkHttpClient = OkHttpClient.Builder().eventListenerFactory(OkHttpEventListenerFactory()).build()
    private val retrofits = ConcurrentHashMap<String, Retrofit>()
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The Retrofit service [clazz] on the host of key [host] (App_HOST when empty). */
    private fun <S> service(clazz: Class<S>, host: String = ""): S {
        val base = HostResolver.resolve(host.ifEmpty { HostResolver.APP_HOST }) + "/"
        return retrofits.getOrPut(base) {
            Retrofit.Builder().baseUrl(base).client(client).addConverterFactory(GsonConverterFactory.create(gson)).build()
        }.create(clazz)
    }

    /** Runs [block] on the service off the main thread and returns its result; throws what the call throws. */
    private suspend fun <S, R> call(clazz: Class<S>, block: ServiceCall<S, R>, host: String = ""): R =
        withContext(Dispatchers.IO) {
            val service = service(clazz, host)
            service.block(service)
        }

    private fun <R> passes(result: R, check: ((R) -> Boolean)?): Boolean =
        check?.invoke(result) ?: (result != null && (result !is ResponseReader || result.errorCode == 0))

    /** The failure of [result] as the `errorType` callbacks get it. */
    internal fun errorOf(result: Any?): ApiErrorType =
        (result as? ResponseReader)?.let { ApiErrorType(it.errorCode, it.errorMsg) } ?: ApiErrorType(-1, null)

    /** The launching core every request helper goes through; see the class comment. */
    @PublishedApi
    internal fun <S, R> launch(
        scope: CoroutineScope?,
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: ((R) -> Unit)? = null,
        fail: ((R) -> Unit)? = null,
        error: ((Exception) -> Unit)? = null,
        complete: ((R?) -> Unit)? = null,
        check: ((R) -> Boolean)? = null,
        host: String = ""
    ): Job = (scope ?: appScope).launch(Dispatchers.Main) {
        val result = try {
            call(clazz, block, host)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger2.e("request ${clazz.simpleName} failed: $e")
            error?.invoke(e)
            complete?.invoke(null)
            return@launch
        }
        if (passes(result, check)) success?.invoke(result) else fail?.invoke(result)
        complete?.invoke(result)
    }

    /** The value-returning core: [success] or [fail] maps the result, [error] an exception. */
    private suspend fun <S, R, D> fetch(
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: (R) -> D?,
        fail: ((R) -> D?)? = null,
        error: ((Exception) -> D?)? = null,
        check: ((R) -> Boolean)? = null,
        scope: CoroutineScope? = null
    ): D? {
        val result = try {
            withContext(scope?.coroutineContext ?: EmptyCoroutineContext) { call(clazz, block) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger2.e("request ${clazz.simpleName} failed: $e")
            return error?.invoke(e)
        }
        return if (passes(result, check)) success(result) else fail?.invoke(result)
    }

    /** Without `fail`/`failed`, a failed answer goes to [error]. */
    fun <S, R> request(
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: ((R) -> Unit)? = null,
        fail: ((R) -> Unit)? = null,
        complete: ((R?) -> Unit)? = null,
        error: ((Exception) -> Unit)? = null,
        scope: CoroutineScope? = null,
        failed: ((R) -> Unit)? = null,
        success2ErrorCode: ((R) -> Boolean)? = null,
        expectCallback: ((R) -> Boolean)? = null,
        lifecycleCoroutineScope: CoroutineScope? = null
    ): Job = launch(
        scope ?: lifecycleCoroutineScope, clazz, block, success,
        fail ?: failed ?: error?.let { { result: R -> it(IllegalStateException("answer failed: ${errorOf(result).msg()}")) } },
        error, complete, success2ErrorCode ?: expectCallback
    )

    /**
     * The full form: [reqBack] gets every outcome, [cancel] a cancelled request; with [needCache] a [cacheType]
     * instance serves its stored result first and keeps each success that [cacheFilter] accepts.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T, R> request(
        serviceClazz: Class<T>,
        reqAction: suspend T.() -> R?,
        success: (R) -> Unit,
        fail: (R) -> Unit,
        reqBack: (R) -> Unit,
        cancel: (R) -> Unit,
        error: ((Exception) -> Unit)?,
        scope: CoroutineScope,
        host: String,
        cacheType: Class<out ResponseCache<R>>?,
        cacheFilter: ((R) -> Boolean)?,
        needCache: Boolean
    ): Job {
        val cache = if (needCache) cacheType?.newInstance() else null
        cache?.get()?.let(success)
        val job = launch(scope, serviceClazz, { reqAction() }, {
            if (cacheFilter?.invoke(it as R) != false) cache?.put(it as R)
            success(it as R)
        }, { fail(it as R) }, error, { reqBack(it as R) }, host = host)
        job.invokeOnCompletion { if (it is CancellationException) cancel(null as R) }
        return job
    }

    /** Called inside a coroutine; returns what [success] (or [fail], [error]) makes of the answer. */
    suspend fun <S, R, D> request(
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: (R) -> D?,
        fail: ((R) -> D?)? = null,
        error: ((Exception) -> D?)? = null,
        scope: CoroutineScope? = null,
        errorType: Class<out ApiErrorType>,
        successCheck: ((R) -> Boolean)? = null
    ): D? = fetch(clazz, block, success, fail, error, successCheck, scope)

    /** Blocks the calling thread until the answer is mapped. */
    fun <S, R, D> request(
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: (R) -> D?,
        onError: ((Exception) -> D?)?,
        errorType: Class<out ApiErrorType>
    ): D? = runBlocking { fetch(clazz, block, success, error = onError) }

    /** The service class is the type argument: `request<MessageApi, Result>({ ... }, ...)`. */
    inline fun <reified S, R> request(
        noinline block: ServiceCall<S, R>,
        noinline success: (R) -> Unit,
        noinline fail: ((R) -> Unit)? = null,
        noinline exception: ((Exception) -> Unit)? = null,
        noinline isSuccess: ((R) -> Boolean)? = null
    ): Job = launch(null, S::class.java, block, success, fail, exception, check = isSuccess)

    suspend fun <S, R, D> requestSync(
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: (R) -> D?,
        onError: ((Exception) -> D?)? = null,
        resultType: Class<out ApiErrorType>? = null
    ): D? = fetch(clazz, block, success, error = onError)

    suspend fun <S, R, D> syncRequest(
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: (R) -> D?,
        fail: ((R) -> D?)? = null,
        exception: ((Exception) -> D?)? = null
    ): D? = fetch(clazz, block, success, fail, exception)

    fun <S, R> exec(
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: ((R) -> Unit)? = null,
        fail: ((R) -> Unit)? = null,
        error: ((Exception) -> Unit)? = null,
        scope: CoroutineScope? = null
    ): Job = launch(scope, clazz, block, success, fail, error)

    /** [failure] gets the failed answer as an [ApiErrorType]. */
    fun <S, R> json(
        clazz: Class<S>,
        block: ServiceCall<S, R>,
        success: ((R) -> Unit)? = null,
        failure: ((ApiErrorType) -> Unit)? = null,
        errorType: Class<out ApiErrorType>? = null
    ): Job = launch(null, clazz, block, success, failure?.let { f -> { r: R -> f(errorOf(r)) } })

    fun <S, T> requestService(
        clazz: Class<S>,
        block: ServiceCall<S, ApiResult<T>>,
        success: (ApiResult<T>) -> Unit,
        fail: ((ApiResult<T>) -> Unit)? = null,
        exception: ((Exception) -> Unit)? = null
    ): Job = launch(null, clazz, block, success, fail, exception)

    /** [fail] gets the failed answer as an [ApiErrorType] ([errorClass]). */
    @Suppress("UNCHECKED_CAST")
    fun <S, T, E : ApiErrorType> requestService(
        clazz: Class<S>,
        block: ServiceCall<S, ApiResult<T>>,
        success: (ApiResult<T>) -> Unit,
        fail: ((E) -> Unit)?,
        exception: ((Exception) -> Unit)? = null,
        errorClass: Class<E>
    ): Job = launch(null, clazz, block, success, fail?.let { f -> { r: ApiResult<T> -> f(errorOf(r) as E) } }, exception)
}
