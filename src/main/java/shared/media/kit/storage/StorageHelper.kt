package shared.media.kit.storage

import android.content.Context
import java.io.File

object StorageHelper {
    /** The app's own directory [sub] (under its files). */
    fun getStorageDir(context: Context, sub: String) = File(context.filesDir, sub)
}
