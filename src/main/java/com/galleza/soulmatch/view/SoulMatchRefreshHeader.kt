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
import i.r.a.b.a.g_2
import i.r.a.b.a.i_2
import i.r.a.b.a.j_2

@SuppressLint("RestrictedApi")
class SoulMatchRefreshHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), g_2 {


    override fun getView(): View = this

    /**
     * Translate makes the header move along with the content during the pull, rather than being
     * covered by it.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    /**
     * The layout is attached to this frame, so findViewById in state changes can reach the header
     * image.
     */
    init { inflate(context, R.layout.header_soulmatch_refresh, this) }

    /**
     * The animation starts only on None to PullDownToRefresh and stops only on RefreshFinish to
     * None. Any other transition leaves it as it is. If the image's drawable is not an
     * AnimationDrawable, nothing happens.
     */
    override fun a(refreshLayout: j_2?, oldState: RefreshState?, newState: RefreshState?) {
        val ivHeader = findViewById<ImageView>(R.id.soulmatch_refresh_header_img)
        val ivDrawAble = ivHeader.drawable
        if (ivDrawAble is AnimationDrawable) {
            if (oldState == RefreshState.None && newState == RefreshState.PullDownToRefresh) ivDrawAble.start()
            else if (oldState == RefreshState.RefreshFinish && newState == RefreshState.None) ivDrawAble.stop()
        }
    }

    override fun n() = false

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun m(refreshLayout: j_2, success: Boolean) = 0

    override fun b(refreshLayout: j_2, height: Int, extendHeight: Int) {

    }

    override fun t(percent: Float, offset: Int, height: Int, extendHeight: Int) {

    }

    override fun o(refreshLayout: j_2?, height: Int, extendHeight: Int) {

    }

    override fun z(percent: Float, offset: Int, height: Int, extendHeight: Int) {

    }

    override fun k(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun w(kernel: i_2, height: Int, extendHeight: Int) {

    }

}
