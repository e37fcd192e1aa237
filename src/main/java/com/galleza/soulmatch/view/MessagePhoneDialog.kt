package com.galleza.soulmatch.view

import android.app.Activity
import com.galleza.common.ui.dialog.IkAlertDialog
import lib.base.core.service.provider.ServiceProvider
import lib.base.core.service.provider.api.AccountEntryService

/** Asks for a bound phone before a call of [type] to user [uid] can be made, and offers the binding page. */
class MessagePhoneDialog(private val activity: Activity, private val type: Int, private val uid: Int) {
    fun show() {
        IkAlertDialog.Builder(activity)
            .setMessage("为了保障通话安全，请先绑定手机号")
            .setNegativeButton("取消", null)
            .setPositiveButton("去绑定") { _, _ ->
                ServiceProvider.get(AccountEntryService::class.java).openPage(activity, "ACCOUNT_SAFE", "")
            }
            .show()
    }
}
