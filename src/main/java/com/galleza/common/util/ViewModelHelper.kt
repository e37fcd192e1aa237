package com.galleza.common.util

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** ViewModel providers scoped to an activity or fragment, or to the whole application. */
object ViewModelHelper {
    private val appStore by lazy { ViewModelStore() }

    fun of(owner: ViewModelStoreOwner): ViewModelProvider = ViewModelProvider(owner)

    /** One store for the process: the same view model for every caller. */
    fun of(application: Application): ViewModelProvider =
        ViewModelProvider(appStore, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
}
