// Stand-in: Tencent MMKV is a native key-value store whose library can't be had here. This keeps the same calls on
// the app's SharedPreferences (file "mmkv.default").
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV(
            checkNotNull(context) { "MMKV.initialize was not called" }.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)
        )
    }
}
