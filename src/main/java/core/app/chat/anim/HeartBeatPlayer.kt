/*
 * Pulses a picture view endlessly, scaling both axes from 1 to 1.2 and back every 800 ms. The view
 * is visible while it beats and GONE once stopped.
 */
package core.app.chat.anim

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.net.Uri
import android.view.View
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/** Beats [view] (showing the picture at [uri]) while started; [autoStart] starts it at once. */
class HeartBeatPlayer(private val view: SafetySimpleDraweeView, uri: String, autoStart: Boolean) {
    private val beat = ObjectAnimator.ofPropertyValuesHolder(
        view, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f)
    ).apply {
        duration = 800
        repeatCount = ValueAnimator.INFINITE
    }

    init {
        view.setImageURI(Uri.parse(uri))
        if (autoStart) start()
    }

    fun start() {
        view.visibility = View.VISIBLE
        // The isStarted check keeps a repeated start() from restarting a cycle that is already
        // running.
        if (!beat.isStarted) beat.start()
    }

    fun stop() {
        // Stopping hides the view, so the scale that cancel left behind is not seen.
        beat.cancel()
        view.visibility = View.GONE
    }
}
