/*
 * Provides a ViewModelProvider factory that ignores the requested class and builds a new
 * GroupChatViewModel on each create call, cast unchecked to the requested type.
 */
package com.galleza.soulmatch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galleza.soulmatch.model.GroupChatViewModel

object GroupChatViewModelFactoryProvider : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return GroupChatViewModel() as T
        }

    }

}
