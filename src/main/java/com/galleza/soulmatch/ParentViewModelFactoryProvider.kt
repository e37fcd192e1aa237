/*
 * Hands out a new ParentViewModelFactory on each call, for use as a factory producer.
 */
package com.galleza.soulmatch

import androidx.lifecycle.ViewModelProvider

internal object ParentViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return ParentViewModelFactory()
    }

}
