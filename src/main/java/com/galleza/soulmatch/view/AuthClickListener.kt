/*
 * Handles a tap on an authentication row by dropping rapid repeat taps and then branching on the
 * viewer. When another user's profile is shown, it asks the row holder to invite for the row
 * position given at construction. Otherwise it opens the verification screen.
 */
package com.galleza.soulmatch.view

import android.view.View
import com.galleza.soulmatch.user.verify.UserVerifyActivity
import com.galleza.soulmatch.viewmodel.UserInfoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.bindToView
import com.galleza.common.util.ViewClickUtils

class AuthClickListener(
        private val vh: UserInfoView.AuthVH,
        private val model: UserInfoViewModel,
        private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ViewClickUtils.isFastDoubleClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
            // The model's flag, read when the tap runs, picks the branch.
            if (model.isWatchOther) {
                vh.invokeInvite(position)
            } else {
                UserVerifyActivity.Builder(v.context).start()
            }
        }.bindToView(v)
    }
}
