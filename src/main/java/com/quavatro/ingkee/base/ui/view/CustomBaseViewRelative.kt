package com.quavatro.ingkee.base.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/** A RelativeLayout that inflates [getLayoutId] into itself, then lets the subclass find its views in [initViews]. */
abstract class CustomBaseViewRelative @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    init {
        View.inflate(context, getLayoutId(), this)
        initViews()
    }
}
