/*
 * Handles clicks by ignoring fast repeat clicks on the view, otherwise launching a main-dispatcher
 * coroutine and binding the launched job to the clicked view.
 */
package com.galleza.soulmatch

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.bind

class GroupChatClickListener(private val activity: GroupChatActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
        }.let {
            it.bind(v)
        }

    }

}
