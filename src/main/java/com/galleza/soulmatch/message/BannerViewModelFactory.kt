/*
 * Supplies a ViewModelProvider factory that builds a new BannerViewModel on every create call,
 * whatever model class is requested.
 */
package com.galleza.soulmatch.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galleza.soulmatch.viewmodel.BannerViewModel

class BannerViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return BannerViewModel() as T
    }
}
