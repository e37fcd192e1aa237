package lib.base.core.network.http.response

import com.cynorex.network.ResponseReader
import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * A response whose whole body is read as [type] (a model with the envelope's dm_error and error_msg at its top);
 * [getResult] is null until an answer is read.
 */
open class TypedResponse<T>(private val type: Class<T>) : ResponseReader {
    private var errorCode = 0
    private var errorMsg: String? = null
    private var result: T? = null

    fun getResult(): T? = result

    override fun getErrorCode(): Int = errorCode

    override fun getErrorMsg(): String? = errorMsg

    override fun read(json: String) {
        val body = JsonParser.parseString(json).asJsonObject
        errorCode = body.get("dm_error")?.asInt ?: 0
        errorMsg = body.get("error_msg")?.takeUnless { it.isJsonNull }?.asString
        result = gson.fromJson(body, type)
    }

    override fun fail(code: Int) {
        errorCode = code
        errorMsg = null
        result = null
    }

    private companion object {
        val gson = Gson()
    }
}
