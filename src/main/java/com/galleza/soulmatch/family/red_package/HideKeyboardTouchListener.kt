/*
 * Passes the dialog's three edit fields to hideKeyboard whenever a finger goes down on, or drags
 * across, the view this listener is set on, such as the form's scroll view.
 */
package com.galleza.soulmatch.family.red_package

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatEditText

import com.galleza.soulmatch.R
import com.galleza.common.util.hideKeyboard

class HideKeyboardTouchListener(
    private val layout: FrameLayout,
    private val dialog: RedPackageCreateDialog
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN ||
            event.action == MotionEvent.ACTION_MOVE
        ) {
            hideKeyboard(
                dialog.requireContext(), listOf(
                    layout.findViewById<AppCompatEditText>(R.id.redPackageCreateContent),
                    layout.findViewById<AppCompatEditText>(R.id.redPackageCreateGoldNum),
                    layout.findViewById<AppCompatEditText>(R.id.redPackageCreateNumNum)
                )
            )
        }
        // Returning false leaves the event unconsumed, so the scroll view still scrolls.
        return false
    }
}
