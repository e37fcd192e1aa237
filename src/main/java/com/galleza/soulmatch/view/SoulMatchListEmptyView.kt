/*
 * Displays an empty-list placeholder with a title, subtitle and optional icon, configured from
 * styled XML attributes or through its setters. The attributes are read by index from the
 * SoulMatchListEmptyView styleable. When auto layout is on, which is the default, a one-shot
 * layout listener runs after the first layout and sets A on the title's ConstraintLayout params,
 * based on how far the view's measured height exceeds half the screen height.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galleza.soulmatch.R
import androidx.core.view.isVisible
import com.galleza.common.util.ScreenUtil

/**
 * 空列表
 */
class SoulMatchListEmptyView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, com.galleza.deep.R.layout.message_list_emptyview, this)
        // Indexes 0 to 3 are layoutAuto, icon, subtitle and title; a missing string becomes "".
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.SoulMatchListEmptyView, defStyleAttr, 0
        )
        var layoutAuto = true
        array?.apply {
            setTitle(getString(3).orEmpty())
            setSubTitle(getString(2).orEmpty())
            layoutAuto = getBoolean(0, true)
            // A missing drawable is ignored by setEmptyIcon, so the icon keeps whatever the layout
            // defines.
            setEmptyIcon(getDrawable(1))
            recycle()
        }
        if (layoutAuto) {
            // Adjust the title's layout once, after the view has been measured
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first makes the adjustment run only once.
                    v.removeOnLayoutChangeListener(this)
                    val screen = ScreenUtil.getScreenHeight(context)
                    findViewById<TextView>(R.id.message_list_empty_title).also {
                        (it.layoutParams as LayoutParams).apply {
                            // Height 1200 on a 1600 screen gives (1200 - 800) / 1600 = 0.25; any
                            // view shorter than half the screen is clamped to 0.
                            A = maxOf(
                                (v.measuredHeight - screen / 2f) / screen,
                                0f
                            )
                            // The params are assigned back so the title is laid out again with the
                            // new value.
                            it.layoutParams = this
                        }
                    }
                }
            })
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.message_list_empty_title).text = title
    }

    fun setSubTitle(subTitle: String) {
        findViewById<TextView>(R.id.message_list_empty_sub_title).text = subTitle
    }

    fun setEmptyIcon(drawable: Drawable?) {
        // A null drawable changes nothing, so the icon becomes visible only when one is supplied.
        drawable?.also {
            findViewById<ImageView>(R.id.emptyIcon)?.also { icon ->
                icon.setImageDrawable(drawable)
            }
            findViewById<ImageView>(R.id.emptyIcon)?.also { icon ->
                icon.isVisible = true
            }
        }
    }

}
