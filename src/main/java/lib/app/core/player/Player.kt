package lib.app.core.player

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.facebook.fresco.animation.backend.AnimationBackend

/** Plays the animation the view shows from its start, when it shows one. */
fun ImageView.play() {
    (drawable as? Animatable)?.run {
        stop()
        start()
    }
}

/** A like animation's frames for an AnimatedDrawable2: [heart] growing from the middle and fading, played once. */
class HeartBackend(private val heart: Drawable) : AnimationBackend {
    private var bounds = Rect()

    override fun drawFrame(parent: Drawable, canvas: Canvas, frameNumber: Int): Boolean {
        val half = minOf(bounds.width(), bounds.height()) * (frameNumber + 1) / FRAMES / 2
        heart.setBounds(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX() + half, bounds.centerY() + half)
        heart.alpha = 255 - 155 * frameNumber / FRAMES
        heart.draw(canvas)
        return true
    }

    override fun getFrameCount() = FRAMES

    override fun getFrameDurationMs(frameNumber: Int) = 40

    override fun getLoopCount() = 1

    override fun setAlpha(alpha: Int) = Unit

    override fun setColorFilter(colorFilter: ColorFilter?) {
        heart.colorFilter = colorFilter
    }

    override fun setBounds(bounds: Rect) {
        this.bounds = bounds
    }

    override fun getIntrinsicWidth() = AnimationBackend.INTRINSIC_DIMENSION_UNSET

    override fun getIntrinsicHeight() = AnimationBackend.INTRINSIC_DIMENSION_UNSET

    override fun getSizeInBytes() = 0

    override fun clear() = Unit

    companion object {
        const val FRAMES = 15
    }
}
