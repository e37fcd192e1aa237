package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.galleza.deep.R

/** The failed-load view of a list: a hint and its retry button (`errorRetry`), which the screen listens to. */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_error, this, true)
    }
}
