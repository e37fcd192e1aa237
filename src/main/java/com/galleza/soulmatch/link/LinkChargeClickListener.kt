/*
 * On a debounced click, opens the charge dialog. updateWallet is passed as both callbacks, so the
 * wallet refreshes whichever callback the dialog invokes.
 */
package com.galleza.soulmatch.link

import android.view.View
import com.galleza.soulmatch.user.charge.UserChargeDialog
import com.galleza.common.util.bind
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LinkChargeClickListener(val activity: VideoLinkOne2OneActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Fast repeated clicks return before the dialog can open twice.
        if (ViewClickUtils.isFastClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
            UserChargeDialog(
                activity,
                "3",
                activity::updateWallet,
                activity::updateWallet
            ).show()
        }.bind(v!!)
    }
}
