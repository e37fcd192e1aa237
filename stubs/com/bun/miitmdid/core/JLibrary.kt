// Stand-in: the MSA OAID SDK (com.bun). The real entry loads the vendor's native library; here there is none.
package com.bun.miitmdid.core

import android.content.Context

object JLibrary {
    @Volatile
    var context: Context? = null
        private set

    @JvmStatic
    fun InitEntry(context: Context) {
        this.context = context.applicationContext
    }
}
