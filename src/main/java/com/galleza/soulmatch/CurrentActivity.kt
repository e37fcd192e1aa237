package com.galleza.soulmatch

import android.app.Activity
import com.galleza.soulmatch.base.AppStateComponent

/** The activity in front, if any. */
fun getCurrentActivity(): Activity? = AppStateComponent.currentActivity()
