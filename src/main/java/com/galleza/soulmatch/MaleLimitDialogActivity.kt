package com.galleza.soulmatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.soulmatch.base.BaseActivity

/** Tells a male user why he can't call now (the server's message) over whatever screen is open. */
class MaleLimitDialogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IkAlertDialog.Builder(this)
            .setMessage(intent.getStringExtra(EXTRA_MESSAGE).orEmpty())
            .setPositiveButton("知道了", null)
            .setOnDismissListener { finish() }
            .show()
    }

    open class Launcher(private val context: Context, private val message: String?) {
        fun start() {
            context.startActivity(Intent(context, MaleLimitDialogActivity::class.java).putExtra(EXTRA_MESSAGE, message))
        }
    }

    /** The match flow's name for [Launcher]. */
    class Starter(context: Context, message: String?) : Launcher(context, message)

    private companion object {
        const val EXTRA_MESSAGE = "message"
    }
}
