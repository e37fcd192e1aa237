package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** Where a received gift plays: it shows the gift's name and count while playing. */
class SpineControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
