package app.infra.device.android.album

import com.galleza.common.util.GlobalContext
import java.io.File

object StoragePaths {
    /** The app's own folder for picked and taken photos. */
    fun photoDir(): String = File(GlobalContext.getAppContext().filesDir, "photo").apply { mkdirs() }.path

    /** The app's cache folder. */
    fun cacheDir(): String = GlobalContext.getAppContext().cacheDir.path

    /** The app's folder for downloaded files. */
    fun downloadDir(): String = File(GlobalContext.getAppContext().filesDir, "download").apply { mkdirs() }.path
}
