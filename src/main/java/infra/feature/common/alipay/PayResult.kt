/*
 * Parses the answer once into a key-to-value map and reads the status, result and memo from it.
 * Each value is empty when its key is absent.
 */
package infra.feature.common.alipay

/**
 * Alipay's answer text, "resultStatus={9000};result={...};memo={...}": 9000 paid, 6001 canceled by the user,
 * anything else failed.
 */
class PayResult(raw: String) {
    private val fields: Map<String, String> = raw.split(";").mapNotNull { part ->
        val eq = part.indexOf('=')
        // Only the first '=' splits, so 'result={a=b}' yields the key result and the value a=b.
        if (eq < 0) null else part.substring(0, eq).trim() to part.substring(eq + 1).trim().removePrefix("{").removeSuffix("}")
    }.toMap()

    val isSuccess: Boolean get() = resultStatus() == "9000"
    val isCanceled: Boolean get() = resultStatus() == "6001"

    fun resultStatus(): String = fields["resultStatus"].orEmpty()
    fun result(): String = fields["result"].orEmpty()
    fun memo(): String = fields["memo"].orEmpty()
}
