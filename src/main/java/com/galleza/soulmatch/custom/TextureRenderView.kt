/*
 * Changing the base or the video size requests a new layout, and onMeasure then rescales one
 * measured side to keep the video's aspect ratio.
 */
package com.galleza.soulmatch.custom

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/** A TextureView a video is drawn into, sized to the video's shape: from its width ([setWidthBase] true) or its height. */
class TextureRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs) {
    private var widthBase = true
    private var videoWidth = 0
    private var videoHeight = 0

    fun setWidthBase(widthBase: Boolean) {
        this.widthBase = widthBase
        requestLayout()
    }

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Until both sizes are positive, the parent's size is kept, which also keeps the divisions
        // below from dividing by zero.
        if (videoWidth <= 0 || videoHeight <= 0) return
        // Example: measured width 1080 with a 1920×1080 video gives height 1080*1080/1920 = 607,
        // with integer division rounding down.
        if (widthBase) setMeasuredDimension(measuredWidth, measuredWidth * videoHeight / videoWidth)
        else setMeasuredDimension(measuredHeight * videoWidth / videoHeight, measuredHeight)
    }
}
