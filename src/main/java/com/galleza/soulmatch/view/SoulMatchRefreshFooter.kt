/*
 * Provides a static footer for a SmartRefreshLayout list that only inflates
 * footer_soulmatch_refresh. Every drag, release, animation and state callback is empty, so the
 * footer neither animates nor reacts to loading state.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galleza.deep.R
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout

class SoulMatchRefreshFooter : ConstraintLayout, RefreshFooter {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.footer_soulmatch_refresh, this)
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun getView(): View = this

    override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {

    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {

    }

    /**
     * It never opens by itself.
     */
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean) = false

    override fun onReleased(refreshLayout: RefreshLayout?, height: Int, maxDragHeight: Int) {

    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    /**
     * It reports no-more-data as handled without changing its view.
     */
    override fun setNoMoreData(success: Boolean): Boolean = true

    override fun isSupportHorizontalDrag(): Boolean = false

    override fun onStateChanged(refreshLayout: RefreshLayout?, oldState: RefreshState?, newState: RefreshState?) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    /**
     * Returning 0 asks the refresh layout for no delay after loading finishes.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int = 0

    /**
     * Translate moves the footer together with the content when it is pulled up.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

}
