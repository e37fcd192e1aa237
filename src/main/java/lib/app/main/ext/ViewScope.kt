package lib.app.main.ext

import android.view.View
import com.galleza.soulmatch.util.viewCoroutineScope
import kotlinx.coroutines.CoroutineScope

/** The view's own coroutine scope (main thread; its jobs end when the view leaves the window). */
fun View.viewScope(): CoroutineScope = viewCoroutineScope
