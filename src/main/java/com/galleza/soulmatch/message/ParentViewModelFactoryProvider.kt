/*
 * Function object that returns a new ParentViewModelFactory on each call, for places that expect a
 * factory-producing lambda.
 */
package com.galleza.soulmatch.message

import androidx.lifecycle.ViewModelProvider

internal object ParentViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return ParentViewModelFactory()
    }
}
