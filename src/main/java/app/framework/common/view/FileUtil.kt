package app.framework.common.view

import java.io.File

/** File checks by path. */
object FileUtil {
    /** Whether a file or directory is at [path]; false for a null or empty path. */
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()
}
