package com.galleza.soulmatch.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galleza.soulmatch.HomeActivity
import com.galleza.soulmatch.LauncherActivity
import com.galleza.soulmatch.RouterActivity
import java.lang.ref.WeakReference

/**
 * Knows which activity is in front and whether the app is in the foreground. The Application
 * calls [init] once; from then on every activity's life is followed.
 */
object AppStateComponent : Application.ActivityLifecycleCallbacks {

    val instance: AppStateComponent
        get() = this

    /**
     * The last resumed screen that stays, posted each time one resumes: the launcher and the link entry, which finish
     * once they have handed on, are left out (the JL SDK asks its permission on the screen it gets here).
     */
    val activityLiveData = MutableLiveData<WeakReference<Activity>>()

    private val homeActivity = MutableLiveData<WeakReference<FragmentActivity>>()

    private val appState = AppStateLiveData()

    private var current: WeakReference<Activity>? = null

    private var startedCount = 0

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    /** The last resumed activity while it is alive. */
    fun currentActivity(): Activity? = current?.get()

    val topActivity: Activity?
        @JvmName("topActivity") get() = currentActivity()

    fun getTopActivity(): Activity? = currentActivity()

    /** The home screen, posted when it is created. */
    fun homeActivityRef(): LiveData<WeakReference<FragmentActivity>> = homeActivity

    /** 1 while an activity of the app is started (foreground), 0 otherwise. */
    fun getAppStateLiveData(): AppStateLiveData = appState

    fun isAppForeground(): Boolean = startedCount > 0

    fun isBackground(): Boolean = !isAppForeground()

    fun isInBackground(): Boolean = !isAppForeground()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is HomeActivity) homeActivity.value = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        if (++startedCount == 1) appState.value = 1
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
        if (activity !is LauncherActivity && activity !is RouterActivity) activityLiveData.value = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (--startedCount == 0) appState.value = 0
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (current?.get() === activity) current = null
    }

    /** The app state: 1 foreground, 0 background. */
    class AppStateLiveData : MutableLiveData<Int>() {
        /** Calls [block] with the state now and on each change, until it returns true. */
        fun observe(block: (Int) -> Boolean) {
            observeForever(object : Observer<Int> {
                override fun onChanged(state: Int?) {
                    if (state != null && block(state)) removeObserver(this)
                }
            })
        }
    }
}
