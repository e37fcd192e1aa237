/*
 * Opens the link request flow from the chat keyboard: it closes the emoji list and the keyboard
 * panel, then after a short pause calls requestLinkFinancial on the activity.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class KeyboardLinkOnClick(
    private val activity: IMMessageListActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            Logger2.d("onLinkClick(): $view".toLogString())
            activity.hideEmotionList()
            // Wait for the emoji panel or soft keyboard to close first, if either is open
            val initDelay = if (activity.findViewById<ImageView>(R.id.messageListEmoji).isSelected
                || activity.findViewById<AppCompatEditText>(R.id.messageListText).isFocused) 100L else 0L
            val emoji = activity.findViewById<ImageView>(R.id.messageListEmoji).isSelected
            val edit = activity.findViewById<AppCompatEditText>(R.id.messageListText).isFocused
            Logger2.d("emoji=$emoji keyboard=$edit".toLogString())
            activity.hideKeyboardPanel()
            // The delayed call runs in the activity's lifecycle scope on the main thread, so it is
            // dropped if that scope ends during the wait.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                delay(initDelay)
                activity.requestLinkFinancial()
            }
        }
        CoroutineViewBinder.bind(job, view)
    }
}
