/*
 * Wraps RetrofitManager.launch and RetrofitManager.request in many overloads that differ in
 * callback names, scope and which outcomes they expose. Each helper picks a scope, lifecycleScope
 * for a LifecycleOwner or Fragment and viewModelScope for a ViewModel. It merges callbacks of the
 * same role with all, turns failed answers into ApiErrorType with asError where asked, and passes
 * the rest on in launch's order of success, failure, exception, completion and success check. The
 * versions that are not extensions take the owner first and delegate to an extension form. No
 * state is kept between calls.
 */
package com.galleza.soulmatch.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.cynorex.network.ApiErrorType
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.cynorex.network.ServiceCall
import kotlinx.coroutines.Job

// Request helpers: each sends [block] through RetrofitManager in the scope of its receiver (a LifecycleOwner's
// lifecycleScope, a ViewModel's viewModelScope), so the request ends with it. Success, failure (the answer fails its
// check), exception (no answer) and completion (the answer, or null after an exception) go to the callbacks, which
// callers name in several ways.

/** All the given callbacks, or null when none is given. */
private fun <T> all(vararg callbacks: ((T) -> Unit)?): ((T) -> Unit)? {
    // Drops the nulls so that unused parameter slots cost nothing.
    val given = callbacks.filterNotNull()
    // Returning null when nothing is given lets launch see "no callback" rather than an empty one.
    // For example, all(null, f) calls only f, and all(a, b) calls a and then b with the same
    // value.
    return if (given.isEmpty()) null else { value -> given.forEach { it(value) } }
}

/** A failure callback that gets the failed answer as an [ApiErrorType]. */
private fun <R> asError(callback: ((ApiErrorType) -> Unit)?): ((R) -> Unit)? =
    callback?.let { { result: R -> it(RetrofitManager.errorOf(result)) } }

/**
 * [onCreated] gets the request's job, or null when the owner is already destroyed and no request is made; [exCall]
 * runs on a failure and on an exception.
 */
fun <S, R> LifecycleOwner.reqViewModelScope(
    clazz: Class<S>,
    request: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    failure: ((R) -> Unit)? = null,
    finish: ((R?) -> Unit)? = null,
    workerFailure: ((Exception) -> Unit)? = null,
    successCheck: ((R) -> Boolean)? = null,
    onSuccess: ((R) -> Unit)? = null,
    onFailure: ((R) -> Unit)? = null,
    onCreated: ((Job?) -> Unit)? = null,
    exCall: (() -> Unit)? = null,
    errorType: Class<out ApiErrorType>? = null
): Job? {
    // A destroyed owner's lifecycleScope is already cancelled, so a request launched there would
    // never run. The request is skipped instead, and onCreated still hears about it through null.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        // Callers waiting on onCreated get null here, so they can tell that no job exists.
        onCreated?.invoke(null)
        return null
    }
    // success and onSuccess both run, in that order. exCall is wrapped twice, once to ignore the
    // failed answer and once to ignore the exception, so it runs on either outcome.
    val job = RetrofitManager.launch(
        lifecycleScope, clazz, request, all(success, onSuccess),
        all(failure, onFailure, exCall?.let { { _: R -> it() } }),
        all(workerFailure, exCall?.let { { _: Exception -> it() } }), finish, successCheck
    )
    // Runs after launch returns, so the job handed over is the one already started.
    onCreated?.invoke(job)
    // Also returned, so the caller can keep it or cancel it.
    return job
}

/**
 * The named argument failure matches only the full overload above, so reqFailHandler gets failed
 * answers and not exceptions.
 */
fun <S, R> LifecycleOwner.reqViewModelScope(clazz: Class<S>, report: ServiceCall<S, R>, reqFailHandler: (R) -> Unit): Job? =
    reqViewModelScope(clazz, report, failure = reqFailHandler)

/**
 * The arguments are passed in the same order as the extension's first parameters, so each callback
 * keeps its role.
 */
fun <S, R> reqViewModelScope(
    owner: LifecycleOwner,
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    failure: ((R) -> Unit)? = null,
    finish: ((R?) -> Unit)? = null,
    workerFailure: ((Exception) -> Unit)? = null,
    successCheck: ((R) -> Boolean)? = null
): Job? = owner.reqViewModelScope(clazz, block, success, failure, finish, workerFailure, successCheck)

/** The answer is an [ApiResult] of [T]. */
fun <S, T> LifecycleOwner.reqViewModelScopeDefaults(
    clazz: Class<S>,
    onRequest: ServiceCall<S, ApiResult<T>>,
    onResponse: ((ApiResult<T>) -> Unit)? = null,
    onFailure: ((ApiResult<T>) -> Unit)? = null,
    complete: ((ApiResult<T>?) -> Unit)? = null,
    onException: ((Exception) -> Unit)? = null,
    stateCondition: ((ApiResult<T>) -> Boolean)? = null,
    onComplete: ((ApiResult<T>?) -> Unit)? = null
): Job = RetrofitManager.launch(
    lifecycleScope, clazz, onRequest, onResponse, onFailure, onException, all(complete, onComplete), stateCondition
)

/** [errorCompletion] runs on a failure (with the answer) and on an exception (with null). */
fun <S, R> LifecycleOwner.reqSupervisorScopeDefaults(
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    fail: ((R) -> Unit)? = null,
    complete: ((R?) -> Unit)? = null,
    exception: ((Exception) -> Unit)? = null,
    onFailure: ((R) -> Unit)? = null,
    onError: ((Exception) -> Unit)? = null,
    errorCompletion: ((R?) -> Unit)? = null,
    isSuccess: ((R) -> Boolean)? = null
): Job = RetrofitManager.launch(
    lifecycleScope, clazz, block, success, all(fail, onFailure, errorCompletion),
    all(exception, onError, errorCompletion?.let { { _: Exception -> it(null) } }), complete, isSuccess
)

/**
 * Resolves to the first overload with defaults: onError becomes fail, so it gets failed answers
 * only, never exceptions.
 */
fun <S, R> LifecycleOwner.reqSupervisorScopeDefaults(
    service: Class<S>,
    todo: ServiceCall<S, R>,
    onSuccess: (R) -> Unit,
    onError: (R) -> Unit,
    onComplete: (R?) -> Unit
): Job = reqSupervisorScopeDefaults(service, todo, onSuccess, onError, onComplete, isSuccess = null)

/** [bizsErrorHandle] gets a failed answer as an [ApiErrorType]; [networkErrorHandle] every outcome (null: exception). */
fun <S, R> LifecycleOwner.reqSupervisorScopeDefaults(
    clazz: Class<S>,
    reqBlock: ServiceCall<S, R>,
    bizsHandle: (R) -> Unit,
    bizsErrorHandle: (ApiErrorType) -> Unit,
    networkErrorHandle: ((R?) -> Unit)? = null,
    errorType: Class<out ApiErrorType>,
    exceptionHandler: ((Exception) -> Unit)? = null
): Job = RetrofitManager.launch(
    lifecycleScope, clazz, reqBlock, bizsHandle, asError(bizsErrorHandle), exceptionHandler, networkErrorHandle
)

/**
 * isSuccess is named because the three positional callbacks fill only success, fail and complete.
 */
fun <S, R> reqSupervisorScopeDefaults(
    owner: LifecycleOwner,
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    fail: ((R) -> Unit)? = null,
    complete: ((R?) -> Unit)? = null,
    isSuccess: ((R) -> Boolean)? = null
): Job = owner.reqSupervisorScopeDefaults(clazz, block, success, fail, complete, isSuccess = isSuccess)

/**
 * failure and onError both get a failed answer, and finish runs before onFinish. No exception
 * callback is passed.
 */
fun <S, R> LifecycleOwner.reqViewModel(
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    failure: ((R) -> Unit)? = null,
    finish: ((R?) -> Unit)? = null,
    onSuccess: ((R) -> Unit)? = null,
    onFinish: ((R?) -> Unit)? = null,
    onError: ((R) -> Unit)? = null,
    errorType: Class<out ApiErrorType>? = null
): Job = RetrofitManager.launch(
    lifecycleScope, clazz, block, all(success, onSuccess), all(failure, onError), complete = all(finish, onFinish)
)

/**
 * The same as the LifecycleOwner form, but the request runs in viewModelScope, so it ends when the
 * ViewModel is cleared, not when a screen is destroyed.
 */
fun <S, R> ViewModel.reqViewModel(
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    failure: ((R) -> Unit)? = null,
    finish: ((R?) -> Unit)? = null,
    onSuccess: ((R) -> Unit)? = null,
    onFinish: ((R?) -> Unit)? = null,
    onError: ((R) -> Unit)? = null,
    errorType: Class<out ApiErrorType>? = null
): Job = RetrofitManager.launch(
    viewModelScope, clazz, block, all(success, onSuccess), all(failure, onError), complete = all(finish, onFinish)
)

/**
 * Delegates to the LifecycleOwner extension, so the request lives in the owner's lifecycleScope.
 */
fun <S, R> reqViewModel(
    owner: LifecycleOwner,
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    failure: ((R) -> Unit)? = null
): Job = owner.reqViewModel(clazz, block, success, failure)

/** [failure] gets a failed answer as an [ApiErrorType]; [host] names the host key (App_HOST when null). */
fun <S, R> reqViewModel(
    owner: LifecycleOwner,
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)?,
    failure: ((ApiErrorType) -> Unit)?,
    finish: ((R?) -> Unit)?,
    successCheck: ((R) -> Boolean)?,
    onException: ((Exception) -> Unit)?,
    host: String?,
    errorType: Class<out ApiErrorType>
): Job = RetrofitManager.launch(
    owner.lifecycleScope, clazz, block, success, asError(failure), onException, finish, successCheck, host.orEmpty()
)

/**
 * error receives exceptions and completion the final outcome. No failure callback is given, so a
 * failed answer reaches only completion.
 */
fun <S, R> ViewModel.reqViewModelDefaults(
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    completion: ((R?) -> Unit)? = null,
    error: ((Exception) -> Unit)? = null
): Job = RetrofitManager.launch(viewModelScope, clazz, block, success, error = error, complete = completion)

/**
 * The three ViewModel.reqViewModelDefaults forms erase to the same JVM signature, so each needs
 * its own JVM name. Here onFail gets failed answers and onGo runs at completion.
 */
@JvmName("reqViewModelDefaultsGo")
fun <S, R> ViewModel.reqViewModelDefaults(
    clazz: Class<S>,
    submitApi: ServiceCall<S, R>,
    onSuccess: ((R) -> Unit)? = null,
    onGo: ((R?) -> Unit)? = null,
    onFail: ((R) -> Unit)? = null
): Job = RetrofitManager.launch(viewModelScope, clazz, submitApi, onSuccess, onFail, complete = onGo)

/**
 * Gives success, failure and exception callbacks but no completion.
 */
@JvmName("reqViewModelDefaultsOp")
fun <S, R> ViewModel.reqViewModelDefaults(
    api: Class<S>,
    onApiReq: ServiceCall<S, R>,
    successOp: ((R) -> Unit)? = null,
    failedOp: ((R) -> Unit)? = null,
    exceptionOp: ((Exception) -> Unit)? = null
): Job = RetrofitManager.launch(viewModelScope, api, onApiReq, successOp, failedOp, exceptionOp)

/**
 * Exposes all four outcomes, one callback each, in launch's order.
 */
fun <S, R> ViewModel.reqBooth(
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    failed: ((R) -> Unit)? = null,
    complete: ((R?) -> Unit)? = null,
    exception: ((Exception) -> Unit)? = null
): Job = RetrofitManager.launch(viewModelScope, clazz, block, success, failed, exception, complete)

/**
 * Only success and a failed answer are reported; exceptions and completion get no callback.
 */
fun <S, R> LifecycleOwner.launchRequest(
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    onFailure: ((R) -> Unit)? = null
): Job = RetrofitManager.launch(lifecycleScope, clazz, block, success, onFailure)

/** [resultAdapter] names the error type of the call. */
fun <S, R> LifecycleOwner.requestApi(
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: ((R) -> Unit)? = null,
    onFailure: ((R) -> Unit)? = null,
    resultAdapter: Class<out ApiErrorType>? = null
): Job = RetrofitManager.launch(lifecycleScope, clazz, block, success, onFailure)

/** [error] gets a failed answer. */
fun <S, R> Fragment.reqSupervisorScope(clazz: Class<S>, block: ServiceCall<S, R>, success: (R) -> Unit, error: (R) -> Unit): Job =
    RetrofitManager.launch(lifecycleScope, clazz, block, success, error)
/** [onError] gets an exception or a failed answer; [complete] runs after either outcome. */
fun <S, R> LifecycleOwner.doAsyncBasic(
    clazz: Class<S>,
    block: ServiceCall<S, R>,
    success: (R) -> Unit,
    onError: ((Exception) -> Unit)? = null,
    complete: (() -> Unit)? = null
): Job = RetrofitManager.request(clazz, block, success, complete = complete?.let { { _: R? -> it() } },
    error = onError ?: {}, scope = lifecycleScope)
