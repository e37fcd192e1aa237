/*
 * Supplies a ViewModelProvider.Factory whose create builds a new FamilyGroupChatViewModel on every
 * call, whatever class is asked for.
 */
package com.galleza.soulmatch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galleza.soulmatch.model.FamilyGroupChatViewModel

object FamilyGroupChatViewModelFactoryLambda :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The unchecked cast ignores modelClass, so it holds only when
                // FamilyGroupChatViewModel is requested.
                return FamilyGroupChatViewModel() as T
            }
        }
    }
}
