/*
 * ViewModel factory whose create always throws IllegalStateException, whatever class is requested.
 */
package com.galleza.soulmatch.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ParentViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        error("parentViewModel does not init")
    }
}
