package com.galleza.soulmatch.view

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/** A profile picture shown large, on black. */
class UserPageAvatarView(context: Context) : FrameLayout(context) {
    private val image = SafetySimpleDraweeView(context)

    init {
        setBackgroundColor(Color.BLACK)
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showPhoto(url: String) = image.setImageURI(url)
}

/** The full-screen view a chat's picture opens in ([com.galleza.soulmatch.IKPhotoPresent]). */
typealias MessageImageView = UserPageAvatarView
