package com.galleza.soulmatch.view

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R
import lib.app.core.conn.SystemRewardResult

/** Tells the user of a reward the system gave (pushed over the long connection). */
class SystemRewardDialog(activity: FragmentActivity, result: SystemRewardResult) {
    private val dialog = AlertDialog.Builder(activity)
        .setTitle(result.title)
        .setMessage(result.content)
        .setPositiveButton(R.string.known, null)
        .create()

    fun show() = dialog.show()
}
