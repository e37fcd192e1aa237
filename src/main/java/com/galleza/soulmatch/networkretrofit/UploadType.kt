package com.galleza.soulmatch.networkretrofit

import android.util.Base64
import com.cynorex.network.ApiErrorType
import com.cynorex.network.RetrofitManager
import com.galleza.soulmatch.http.ApiUploadFileParam
import kotlinx.coroutines.Job
import lib.app.core.upload.UploadResult
import shared.app.core.api.UserInfoService
import java.io.File

/** A kind of file the app uploads; the upload answers the url the file is kept under. */
enum class UploadType(private val kind: String) {
    IMAGE("image"),
    VIDEO("video"),
    VOICE("voice"),
    LOG("log");

    /** Uploads the file at [path]; [callback] gets the outcome on the main thread. */
    fun uploadAsync(path: String, callback: (UploadResult) -> Unit): Job =
        RetrofitManager.request(UserInfoService::class.java, { upload(param(path)) },
            success = { callback(UploadResult.of(it)) },
            fail = { callback(UploadResult.of(it)) },
            error = { callback(UploadResult.failure(it.message)) })

    /** Uploads the file at [path] and waits for the outcome; call it off the main thread. */
    fun uploadSync(path: String): UploadResult? =
        RetrofitManager.request(UserInfoService::class.java, { upload(param(path)) }, { UploadResult.of(it) },
            { UploadResult.failure(it.message) }, ApiErrorType::class.java)

    private fun param(path: String): ApiUploadFileParam = File(path).let {
        ApiUploadFileParam(it.name, kind, Base64.encodeToString(it.readBytes(), Base64.NO_WRAP))
    }
}
