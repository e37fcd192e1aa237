/*
 * Consumes only the back key's down event for a dialog; every other key event, including the back
 * key's release, passes through.
 */
package com.galleza.soulmatch.privacy

import android.content.DialogInterface
import android.view.KeyEvent

object BackKeyBlocker : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        return event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
    }
}
