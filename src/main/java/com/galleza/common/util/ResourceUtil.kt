package com.galleza.common.util

/** Strings from the app's resources, for code without a Context. */
object ResourceUtil {
    fun getString(id: Int): String = GlobalContext.getAppContext().getString(id)

    fun formatString(id: Int, vararg args: Any?): String = GlobalContext.getAppContext().getString(id, *args)
}
