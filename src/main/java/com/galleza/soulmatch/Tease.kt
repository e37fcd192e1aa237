package com.galleza.soulmatch

import android.view.View

/**
 * Runs an accepted tease click (a hello to the user [tease]) on [view]: hands the view and the user to [action].
 * [flag] and [extra] are left at their defaults by every caller and change nothing here.
 */
fun doTease(view: View, tease: Int, flag: Boolean, extra: Int, action: (View, Int) -> Unit) {
    action(view, tease)
}
