/*
 * An ImageView that starts invisible with a fixed medal image and acts as its own LifecycleOwner.
 * Its state follows window attachment: RESUMED while attached, STARTED after detach.
 */
package com.galleza.soulmatch

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.galleza.deep.R

class AvatarMedalView: ImageView, LifecycleOwner {

	private val lifecycleRegistry = LifecycleRegistry(this)

	override fun getLifecycle(): Lifecycle = lifecycleRegistry

	constructor(context: Context) : super(context)
	constructor(context: Context, attr: AttributeSet?) : super(context, attr)
	constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr)

	init {
		this.setImageResource(R.mipmap.user_madel_voice_card)
		this.visibility = INVISIBLE
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// LifecycleRegistry moves up through CREATED and STARTED to RESUMED and dispatches each
		// event to observers in order.
		lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED)
	}

	fun setUserId(userId: Int) {
	}
}
