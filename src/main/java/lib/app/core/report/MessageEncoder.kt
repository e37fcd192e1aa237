package lib.app.core.report

import com.google.gson.Gson

/** The content field of a comment report: who wrote to whom and what, as JSON. */
object MessageEncoder {
    fun encode(uid: Int, text: String): String = Gson().toJson(mapOf("uid" to uid, "text" to text))
}
