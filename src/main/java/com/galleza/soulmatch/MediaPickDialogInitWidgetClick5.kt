/*
 * Click listener that drops taps flagged by isFastClick and otherwise calls the dialog's
 * onPrimaryActionClick inside a coroutine on the main dispatcher.
 */
package com.galleza.soulmatch

import android.view.View
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.bind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MediaPickDialogInitWidgetClick5(private val dialog: MediaPickDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // A rapid repeat tap returns here, so no second coroutine is started.
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        // the job is tied to the clicked view's lifetime
        GlobalScope.launch(Dispatchers.Main) {
            dialog.onPrimaryActionClick()
        }.bind(view)
    }

}
