package com.galleza.soulmatch

import android.app.ActivityManager
import android.content.Context
import com.galleza.common.util.GlobalContext

/** The app's tasks, the most recent first, at most [max] of them. */
@Suppress("DEPRECATION")
fun getRunningTasks(max: Int): List<ActivityManager.RunningTaskInfo>? =
    (GlobalContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningTasks(max)
