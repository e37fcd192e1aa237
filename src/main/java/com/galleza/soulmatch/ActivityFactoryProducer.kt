/*
 * Lazily supplies the hosting activity's default view-model factory when invoked.
 */
package com.galleza.soulmatch

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProducer(private val fragment: Fragment) :
        Function0<ViewModelProvider.Factory> {
    /**
     * Throws IllegalStateException while the fragment is detached.
     */
    override operator fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
}
