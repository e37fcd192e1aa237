package com.quavatro.meelivevideo

import android.content.Context
import java.io.File

/** Where the effects engine finds its resource files, copied there from the app's assets. */
object IKCVAssetsHelper {
    @JvmStatic
    fun pathResource(context: Context): String = context.getExternalFilesDir(null)?.absolutePath ?: context.filesDir.absolutePath

    /** Copies the assets [names] into [destDir]; true when every one was copied. */
    @JvmStatic
    fun copyResources(context: Context, names: Array<String>, destDir: String): Boolean = names.all { name ->
        runCatching {
            File(destDir).mkdirs()
            context.assets.open(name).use { input -> File(destDir, name).outputStream().use { input.copyTo(it) } }
        }.isSuccess
    }
}
