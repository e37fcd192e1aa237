/*
 * Builds four ImageViews showing the same heart drawable. It adds each one as a child of this
 * FrameLayout and keeps it in heartViews.
 */
package com.galleza.soulmatch.link.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.galleza.deep.R

import java.util.ArrayList

class LinkingRenewalAnimationView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val heartViews = ArrayList<View>()

    init {
        // The children get default FrameLayout params, so all four overlap at the top-start
        // corner.
        for (i in 0 until 4) {
            val imageView = ImageView(context)
            imageView.setImageResource(R.drawable.linking_renewal_heart)
            heartViews.add(imageView)
            this.addView(imageView)
        }
    }
}
