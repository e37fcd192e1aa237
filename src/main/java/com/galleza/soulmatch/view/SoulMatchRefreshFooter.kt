package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galleza.deep.R
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import i.r.a.b.a.f_2
import i.r.a.b.a.i_2
import i.r.a.b.a.j_2

/**
 * Footer that only inflates its layout. Every drag and state callback is empty, and primary
 * colours are ignored.
 */
class SoulMatchRefreshFooter : ConstraintLayout, f_2 {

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

    /**
     * The footer itself is the view the refresh layout places.
     */
    override fun getView(): View = this

    override fun k(percent: Float, offset: Int, height: Int) {

    }

    override fun t(percent: Float, offset: Int, height: Int, maxDragHeight: Int) {

    }

    override fun z(percent: Float, offset: Int, height: Int, maxDragHeight: Int) {

    }

    override fun o(refreshLayout: j_2?, height: Int, maxDragHeight: Int) {

    }

    override fun b(refreshLayout: j_2, height: Int, maxDragHeight: Int) {

    }

    override fun h(success: Boolean): Boolean = true

    override fun n(): Boolean = false

    override fun a(refreshLayout: j_2?, oldState: RefreshState?, newState: RefreshState?) {

    }

    override fun w(kernel: i_2, height: Int, maxDragHeight: Int) {
    }

    override fun m(refreshLayout: j_2, success: Boolean): Int = 0

    /**
     * Translate makes the footer slide in with the content as it is pulled up, rather than being
     * scaled or pinned.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

}
