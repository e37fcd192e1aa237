package com.galleza.soulmatch.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.galleza.soulmatch.R
import com.galleza.soulmatch.user.charge.UserChargeActivity

/**
 * Tells the user their coins are short ([message], from the server) and offers the top-up screen.
 */
class MessageChargeDialog(private val activity: Activity, private val message: String) {
    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.message_charge_go) { _, _ -> UserChargeActivity.Builder(activity).start() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
