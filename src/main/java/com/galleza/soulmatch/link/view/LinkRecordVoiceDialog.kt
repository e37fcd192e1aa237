/*
 * Shows a centered-top dialog with three buttons: record voice, verify the user, and close. Each
 * button ignores rapid repeat taps through ViewClickUtils.isFastClick. Otherwise it launches a
 * main-thread coroutine that does its action and then dismisses the dialog, and that job is passed
 * with the clicked view to CoroutineViewBinder.bind. Only the close button and the back key reach
 * the caller's callbacks.
 */
package com.galleza.soulmatch.link.view

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.galleza.soulmatch.R
import com.galleza.soulmatch.voice.VoiceCardCreateActivity
import com.galleza.soulmatch.user.verify.UserVerifyActivity
import com.quavatro.ingkee.common.widget.dialog.CustomCenterTopDialog
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.DialogUtil as DialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LinkRecordVoiceDialog(
    context: Context,
    themeResId: Int = com.galleza.deep.R.style.guide_topShowDialog,
    val closeCallback: (() -> Unit)? = null,
    private val backPressCallback: (() -> Unit)? = null
) : CustomCenterTopDialog(context, themeResId) {

    /**
     * Runs the dialog's default back handling first and then backPressCallback; closeCallback is
     * not called on this path.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        backPressCallback?.invoke()
    }

    init {
        // This cast throws if context is not an Activity, so the dialog must be created with an
        // Activity context.
        ownerActivity = context as Activity
        setContentView(com.galleza.deep.R.layout.dialog_link_record_voice)
        findViewById<TextView>(R.id.btnRecordVoice)?.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            CoroutineViewBinder.bind(GlobalScope.launch(Dispatchers.Main) {
                // The activity starts before the dismiss, so the dialog stays visible until the
                // new screen has been requested.
                VoiceCardCreateActivity.Builder(context).start()
                DialogUtils.safeDismiss(this@LinkRecordVoiceDialog)
            }, it)
        }
        findViewById<TextView>(R.id.btnAuthenticity)?.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            CoroutineViewBinder.bind(GlobalScope.launch(Dispatchers.Main) {
                UserVerifyActivity.Builder(context).start()
                DialogUtils.safeDismiss(this@LinkRecordVoiceDialog)
            }, it)
        }
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            CoroutineViewBinder.bind(GlobalScope.launch(Dispatchers.Main) {
                // The caller's callback runs before the dismiss, while the dialog is still
                // showing.
                closeCallback?.invoke()
                DialogUtils.safeDismiss(this@LinkRecordVoiceDialog)
            }, it)
        }
    }
}
