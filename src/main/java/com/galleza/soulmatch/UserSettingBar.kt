/*
 * A settings-screen top bar that inflates a fixed layout with a left image button, a centre title
 * and a right text button. Each part can be set from XML attributes during construction or through
 * the setters afterwards. Every setter looks up its child view by id on each call, relying on the
 * layout that init inflates.
 */
package com.galleza.soulmatch

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.galleza.deep.R

import com.galleza.common.util.GlobalContext
import com.galleza.common.util.StatusBarUtil

class UserSettingBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.bar_user_setting, this)

        // The title falls back to an empty string and the left image to resource 0. Right text is
        // applied only when the attribute exists, because setRightText also makes the right button
        // visible.
        context.obtainStyledAttributes(attrs, R.styleable.UserSettingBar, defStyleAttr, 0)
            ?.apply {
                setTitle(getString(R.styleable.UserSettingBar_setting_bar_title) ?: "")
                setLeftRes(getResourceId(R.styleable.UserSettingBar_left_res, 0))
                getString(R.styleable.UserSettingBar_right_text)?.let { setRightText(it) }
                // The TypedArray must be recycled once all attributes are read.
                recycle()
            }

        // This runs after the superclass constructor, so it overrides any background given in XML.
        setBackgroundColor(GlobalContext.getContext().getColor(R.color.base_background))
    }

    /**
     * Pushes the content below the status bar and grows the bar's height by the status bar height.
     */
    fun setStatusHeight(){
        setPadding(
            paddingLeft,
            StatusBarUtil.getStatusBarHeight(context),
            paddingRight,
            paddingBottom
        )
        // The bar must already have layout params. For example, a 56px bar dimension plus a 24px
        // status bar gives an 80px height, with the 24px top padding keeping the content in the
        // lower 56px.
        this.layoutParams?.apply {
            height = resources.getDimensionPixelSize(R.dimen.user_setting_bar_height) + StatusBarUtil.getStatusBarHeight(context)
        } ?: throw IllegalStateException("need layoutParams")
    }

    fun setLeft(@DrawableRes resId: Int, clickevnet: (View) -> Unit) {
        setLeftRes(resId)
        setLeftClick(clickevnet)
    }

    fun setLeftRes(@DrawableRes resId: Int) {
        findViewById<ImageView>(R.id.bar_left_btn).apply {
            setImageResource(resId)
        }
    }

    fun setLeftClick(clickevnet: (View) -> Unit) {
        findViewById<ImageView>(R.id.bar_left_btn).apply {
            setOnClickListener(clickevnet)
        }
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.bar_title).apply {
            text = title
        }
    }

    /**
     * Calling this is what reveals the right button, so a bar without right text leaves it at the
     * layout's default visibility.
     */
    fun setRightText(text: CharSequence?) {
        findViewById<TextView>(R.id.bar_right_btn).apply {
            visibility = View.VISIBLE
            setText(text)
        }
    }

    fun setRightColor(@ColorRes colorId: Int) {
        findViewById<TextView>(R.id.bar_right_btn).apply {
            // The colour resource is resolved against the bar's own context.
            setTextColor(ContextCompat.getColor(this@UserSettingBar.context, colorId))
        }
    }

    fun setRightEnable(isEnable: Boolean){
        findViewById<TextView>(R.id.bar_right_btn).apply {
            isEnabled = isEnable
        }
    }

    fun setRightClick(clickevnet: (View) -> Unit) {
        findViewById<TextView>(R.id.bar_right_btn).apply {
            setOnClickListener(clickevnet)
        }
    }

}
