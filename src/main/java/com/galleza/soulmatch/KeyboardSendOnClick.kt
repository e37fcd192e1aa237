/*
 * Sends the text typed in the message field when the send button is tapped, skipping rapid repeat
 * taps and working on the main thread.
 */
package com.galleza.soulmatch

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class KeyboardSendOnClick(
    private val activity: IMMessageListActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            Logger2.d("onMessagesSubmit(): $view".toLogString())
            val input: AppCompatEditText = activity.findViewById(R.id.messageListText)
            input.text?.run {
                // The text is copied before clear() empties the field; blank input leaves the
                // field untouched and sends nothing.
                val text = toString()
                if (!text.isBlank()) {
                    clear()
                    val strategy = activity.messageStrategy
                    // With no strategy the field is still cleared but nothing is sent; after a
                    // send, the callback calls initNewUserPkg.
                    if (strategy != null) {
                        strategy.sendTextMessage(text) {
                            activity.initNewUserPkg()
                        }
                    }
                }
            }
        }
        CoroutineViewBinder.bind(job, view)
    }
}
