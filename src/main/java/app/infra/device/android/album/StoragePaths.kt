package app.infra.device.android.album

import com.galleza.common.util.GlobalContext
import java.io.File

object StoragePaths {
    /** The app's own folder for picked and taken photos. */
    fun photoDir(): String = File(GlobalContext.getAppContext().filesDir, "photo").apply { mkdirs() }.path
}
