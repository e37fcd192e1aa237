/*
 * A function object that hands out a fresh BannerViewModelFactory each time it is invoked.
 */
package com.galleza.soulmatch.message

import androidx.lifecycle.ViewModelProvider

internal object BannerViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return BannerViewModelFactory()
    }
}
