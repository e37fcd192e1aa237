package com.galleza.soulmatch.view

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R
import lib.app.core.conn.UserLevelResult

/** Tells the user their wealth or charm level went up (pushed over the long connection). */
class UserLevelUpdateDialog(activity: FragmentActivity, result: UserLevelResult) {
    private val dialog = AlertDialog.Builder(activity)
        .setMessage(
            activity.getString(
                if (result.type == "charm") R.string.user_level_charm_update else R.string.user_level_rich_update,
                result.level
            )
        )
        .setPositiveButton(R.string.known, null)
        .create()

    fun show() = dialog.show()
}
