/*
 * Supplies the process-wide AndroidViewModelFactory for an activity's application. It throws
 * IllegalStateException when the activity has no application yet.
 */
package com.galleza.soulmatch.util

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val application = activity.application
            ?: throw IllegalStateException("ViewModel can be accessed only when Fragment is attached")
        return ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    }
}
