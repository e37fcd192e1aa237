package com.galleza.soulmatch.link

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.link.fragment.LinkOne2OneFragment

/** The voice call page: holds [LinkOne2OneFragment] for the call [LinkAlertManager] runs and closes once that call ends. */
class LinkOne2OneActivity : BaseActivity() {

    /** Opens the page over [context]; [from] 1 is a voice match's call, 0 a plain one. */
    class Starter(private val context: Context, private val from: Int = 0) {
        fun start() {
            context.startActivity(Intent(context, LinkOne2OneActivity::class.java).putExtra("from", from).apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, LinkOne2OneFragment.Factory.newInstance(intent.getIntExtra("from", 0), true, false))
                .commit()
        }
        LinkAlertManager.running.observe(this) { if (it != true) finish() }
    }

    /** The user hung up: the page closes. */
    fun exitLink() = finish()
}
