package app.module.base.storage.file

import com.quavatro.ingkee.base.utils.digest.Hex
import java.security.MessageDigest

/** File names for cached copies. */
object FileNames {
    /**
     * A name for the cached copy of [source] (a path or url): the MD5 of the source in hex, with the source's file
     * extension when it has one. The same source always gets the same name.
     */
    fun nameOf(source: String): String {
        val md5 = Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(source.toByteArray()))
        val extension = source.substringAfterLast('/').substringBefore('?').substringAfterLast('.', "")
        return if (extension.isEmpty()) md5 else "$md5.$extension"
    }
}
