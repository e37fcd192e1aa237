/*
 * Reads JSON into a given class with one shared Gson instance.
 */
package lib.base.core.json

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    /** [json] read as [type]. */
    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
