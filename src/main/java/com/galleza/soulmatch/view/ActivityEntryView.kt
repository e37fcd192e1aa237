package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity

/** The entry to a running campaign on a screen; hidden while no campaign runs. */
class ActivityEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun attach(activity: FragmentActivity, home: Boolean) {
        visibility = GONE
    }
}
