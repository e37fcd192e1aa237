package app.base.common.storage.path

import com.galleza.common.util.GlobalContext

/** The app's own file directory, for files it makes (converted videos, covers). */
object AppStorage {
    val path: String
        get() = GlobalContext.getContext().filesDir.absolutePath
}
