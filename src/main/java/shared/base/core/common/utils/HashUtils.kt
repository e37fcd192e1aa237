package shared.base.core.common.utils

import java.security.MessageDigest

object HashUtils {
    /** The MD5 of [text] in hex. */
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
