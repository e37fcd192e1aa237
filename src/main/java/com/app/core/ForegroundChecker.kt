package com.app.core

import com.galleza.soulmatch.base.AppStateComponent

/** Whether one of the app's screens is in front of the user (resumed). */
object ForegroundChecker {
    fun isForeground(): Boolean = AppStateComponent.currentActivity() != null
}
