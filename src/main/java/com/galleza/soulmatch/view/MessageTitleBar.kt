/*
 * Title bar inflated from a layout with a title, a left icon button and a right text button. It is
 * set up from XML attributes at construction and later through setters, which look up the child
 * view on each call.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galleza.soulmatch.R
import com.galleza.common.util.GlobalContext

class MessageTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(com.galleza.deep.R.layout.bar_message_list, this)
        // Missing attributes fall back: the title to an empty string and the left icon to resource
        // 0.
        val typedAttr =
            context.obtainStyledAttributes(attrs, R.styleable.MessageTitleBar, defStyleAttr, 0)
        typedAttr?.apply {
            setTitle(getString(R.styleable.MessageTitleBar_barTitle) ?: "")
            setLeftRes(getResourceId(R.styleable.MessageTitleBar_barLeftIcon, 0))
            // This runs only when right text is set, so otherwise the right button stays as
            // laid out.
            getString(R.styleable.MessageTitleBar_barRightText)?.let { setRightText(it) }
            // Recycled only after every read, since the typed array must not be used afterwards.
            recycle()
        }
        setBackgroundColor(GlobalContext.getResources().getColor(com.galleza.deep.R.color.base_background))
    }

    fun setTitle(s: String) {
        findViewById<TextView>(R.id.bar_title).text = s
    }

    fun setLeftRes(resId: Int) {
        findViewById<ImageView>(R.id.bar_left_btn).setImageResource(resId)
    }

    /**
     * Sets the left icon and its click handler in one call.
     */
    fun setLeft(
        resId: Int,
        clickEvent: (View) -> Unit
    ) {
        setLeftRes(resId)
        setLeftClick(clickEvent)
    }

    fun setLeftClick(clickEvent: (View) -> Unit) {
        findViewById<ImageView>(R.id.bar_left_btn).setOnClickListener(clickEvent)
    }

    /**
     * Also makes the right button visible, so any call, even with null text, reveals it.
     */
    fun setRightText(value: CharSequence?) {
        findViewById<TextView>(R.id.bar_right_btn).apply {
            visibility = View.VISIBLE
            text = value
        }
    }

    /**
     * Only attaches the listener; the button stays hidden unless setRightText was called or the
     * layout shows it.
     */
    fun setRightClick(clickEvent: (View) -> Unit) {
        findViewById<TextView>(R.id.bar_right_btn).apply {
            setOnClickListener(clickEvent)
        }
    }
}
