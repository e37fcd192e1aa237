/*
 * Centres its text at 12sp with 24px of padding above and below, all set once at construction.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** A list's footer line of text. */
class CommonListFooterView(context: Context) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
        textSize = 12f
        setPadding(0, 24, 0, 24)
    }
}
