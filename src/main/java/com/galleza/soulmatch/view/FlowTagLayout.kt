/*
 * Takes its children from a TagAdapter. Setting an adapter, or any change it reports, removes
 * every child and adds one new view per adapter position, with no view reuse. Measuring and layout
 * walk the visible children in the same order, with the same wrap rule, and both count margins. So
 * the rows placed in onLayout match the size onMeasure reported.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/** Lays its adapter's tag views out left to right, wrapping to a new line when one is full. */
class FlowTagLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    abstract class TagAdapter : BaseAdapter() {
        override fun getItemId(position: Int): Long = position.toLong()
    }

    private var tagAdapter: TagAdapter? = null
    private val observer = object : DataSetObserver() {
        override fun onChanged() = reload()
    }

    fun setTagProvider(adapter: TagAdapter) {
        // Detaches the previous adapter, so its changes no longer reload this layout.
        tagAdapter?.unregisterDataSetObserver(observer)
        tagAdapter = adapter
        adapter.registerDataSetObserver(observer)
        reload()
    }

    private fun reload() {
        removeAllViews()
        // Without an adapter, the layout is left empty.
        val adapter = tagAdapter ?: return
        for (i in 0 until adapter.count) {
            addView(adapter.getView(i, null, this))
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    /**
     * Only MarginLayoutParams pass this check, so the casts in onMeasure and onLayout hold.
     */
    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // With no width limit, every child stays on one line.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var lineWidth = 0
        var lineHeight = 0
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // A child that doesn't fit starts a new line, unless the current line is empty: a
            // child wider than maxWidth still gets a line of its own. For example, with maxWidth
            // 200 and a line already at 150, a child of width 80 wraps.
            if (!unbounded && lineWidth > 0 && lineWidth + w > maxWidth) {
                height += lineHeight
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += w
            lineHeight = maxOf(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            // The measured width is the widest line, not the sum of the lines.
            width = maxOf(width, lineWidth)
        }
        // Adds the last line, which the loop never closes.
        height += lineHeight
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // The same wrap test as in onMeasure, but made against the actual bounds, with x
            // counted from the left edge including padding.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w
            lineHeight = maxOf(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }
}
