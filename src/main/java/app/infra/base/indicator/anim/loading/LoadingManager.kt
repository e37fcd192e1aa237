package app.infra.base.indicator.anim.loading

import android.app.Activity
import android.content.Context
import com.galleza.common.util.Logger2
import java.lang.ref.WeakReference

/**
 * Marks the screen the user is working on for the app's log ([start] with the app name, user id and the icon of the
 * screen's entry; [stop] when the screen is left), so the log tells which screen its lines came from.
 */
class LoadingManager private constructor() {
    private var screen: WeakReference<Activity>? = null

    fun start(activity: Activity, app: String, uid: String, context: Context, icon: Int) {
        screen = WeakReference(activity)
        Logger2.i("$app/$uid: ${activity.javaClass.simpleName} started")
    }

    fun stop() {
        val activity = screen?.get() ?: return
        screen = null
        Logger2.i("${activity.javaClass.simpleName} stopped")
    }

    companion object {
        private val instance = LoadingManager()

        @JvmStatic
        fun getInstance(): LoadingManager = instance
    }
}
