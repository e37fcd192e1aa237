package app.module.base.storage.dir

import com.galleza.common.util.GlobalContext
import java.io.File

/** The app's cache directories, made on first use. */
object CacheDirs {
    /** Where processed images (optimized uploads) are kept. */
    fun getImageDir(): File = File(GlobalContext.getAppContext().cacheDir, "image").apply { mkdirs() }
}
