/*
 * Puts a view in an overlay window of its own, sized to the view's measured size and not
 * focusable, and takes it out again. The view's attached state guards both calls, so repeated
 * calls do nothing.
 */
package infra.feature.core

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.galleza.soulmatch.BaseFloatView

/** Shows a view in a small window of its own above every screen of the app, and removes it. */
object FloatWindowManager {

    fun show(view: View) {
        if (view.isAttachedToWindow) return
        // UNSPECIFIED lets the view take its natural size, which becomes the window's size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Uses the overlay type from API 26 and the phone type before it; either one needs the
        // overlay permission.
        val wlp = WindowManager.LayoutParams(
            view.measuredWidth, view.measuredHeight,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        )
        (view as? BaseFloatView)?.configLayoutParams(wlp)
        windowManager(view).addView(view, wlp)
    }

    fun dismiss(view: View) {
        if (view.isAttachedToWindow) windowManager(view).removeView(view)
    }

    private fun windowManager(view: View) = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
