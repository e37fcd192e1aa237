package com.galleza.soulmatch.user.charge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galleza.soulmatch.base.BaseActivity

/**
 * The recharge screen for callers without a host activity of their own: it shows [UserChargeDialog]
 * and finishes when the dialog is dismissed. The scrollTo value is passed on as the dialog's source.
 */
class UserChargeActivity : BaseActivity() {

    class Builder(private val context: Context) {
        fun start(scrollTo: String = "") {
            context.startActivity(
                Intent(context, UserChargeActivity::class.java).putExtra(EXTRA_SCROLL_TO, scrollTo)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserChargeDialog(this, intent.getStringExtra(EXTRA_SCROLL_TO).orEmpty()).apply {
            setOnDismissListener { finish() }
        }.show()
    }

    private companion object {
        const val EXTRA_SCROLL_TO = "scrollTo"
    }
}
