package com.quavatro.ingkee.mechanism.config

import app.feature.common.prefs.PrefStore

/** The app's default preferences file. */
object Pickles {
    private val default by lazy { PrefStore("pickles") }

    fun getDefaultPickle(): PrefStore = default
}
