/*
 * Factory whose create always throws IllegalStateException, so it can never build a ViewModel
 * itself.
 */
package com.galleza.soulmatch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ParentViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw IllegalStateException("parentViewModel does not init")
    }

}
