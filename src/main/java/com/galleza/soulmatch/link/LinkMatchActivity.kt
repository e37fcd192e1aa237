package com.galleza.soulmatch.link

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.base.BaseActivity

/** The match screen: shows which match ([EXTRA_TYPE] 1 voice, 2 video) it runs and the user the last call was with. */
class LinkMatchActivity : BaseActivity() {

    /** Opens the match screen over [activity]; [otherId] is the user of the call that just ended (0: none). */
    class Starter(private val activity: FragmentActivity, private val type: Int, private val otherId: Int = 0) {
        fun start() {
            activity.startActivity(Intent(activity, LinkMatchActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_OTHER, otherId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getIntExtra(EXTRA_TYPE, 2)
        val otherId = intent.getIntExtra(EXTRA_OTHER, 0)
        val text = (if (type == 1) "语音匹配中…" else "视频匹配中…") + if (otherId > 0) "\n上次通话: $otherId" else ""
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            this.text = text
        })
    }

    companion object {
        const val EXTRA_TYPE = "type"
        const val EXTRA_OTHER = "other"
    }
}
