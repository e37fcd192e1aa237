package lib.app.feature.util

import java.io.File

/** A recorded voice is sendable when its file holds something. */
object VoiceValidator {
    fun isValid(path: String) = File(path).let { it.isFile && it.length() > 0 }
}
