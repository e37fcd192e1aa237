/*
 * Supplies a pull-to-refresh header for the scwang refresh layout's RefreshHeader contract. The
 * header inflates its own layout and plays that layout's image as a frame animation while a
 * refresh is under way. Of the callbacks, only onStateChanged does any work. It starts the
 * animation when a pull begins from idle and stops it once the finished refresh returns to idle.
 */
package com.galleza.soulmatch.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.galleza.soulmatch.R
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout

@SuppressLint("RestrictedApi")
class SoulMatchRefreshHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), RefreshHeader {


    /**
     * The refresh layout places and moves this FrameLayout itself, which holds the inflated
     * layout.
     */
    override fun getView(): View = this

    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    /**
     * The layout is attached to this view here, so onStateChanged can find the header image by id
     * on every call.
     */
    init { inflate(context, R.layout.header_soulmatch_refresh, this) }

    override fun onStateChanged(refreshLayout: RefreshLayout?, oldState: RefreshState?, newState: RefreshState?) {
        val ivHeader = findViewById<ImageView>(R.id.soulmatch_refresh_header_img)
        val ivDrawAble = ivHeader.drawable
        // Only an AnimationDrawable can be started or stopped, so any other drawable is left as it
        // is.
        if (ivDrawAble is AnimationDrawable) {
            // A pull from idle (None to PullDownToRefresh) starts the frames, and the return to
            // idle after RefreshFinish stops them. Any other transition, such as PullDownToRefresh
            // to ReleaseToRefresh, leaves the animation running.
            if (oldState == RefreshState.None && newState == RefreshState.PullDownToRefresh) ivDrawAble.start()
            else if (oldState == RefreshState.RefreshFinish && newState == RefreshState.None) ivDrawAble.stop()
        }
    }

    override fun isSupportHorizontalDrag() = false

    override fun setPrimaryColors(vararg colors: Int) {
    }

    /**
     * A zero return asks the layout for no extra wait before it closes the header.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = 0

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {

    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, extendHeight: Int) {

    }

    override fun onReleased(refreshLayout: RefreshLayout?, height: Int, extendHeight: Int) {

    }

    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean) = false

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {

    }

}
