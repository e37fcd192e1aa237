package com.galleza.soulmatch.link

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.galleza.soulmatch.base.BaseActivity

/** The evaluation after a video date: shows the user ([EXTRA_UID]) and the date's room ([EXTRA_LIVE]) it evaluates. */
class VideoDateEndEvaluateActivity : BaseActivity() {

    class Starter {
        fun start(context: Context, uid: Int, live: String?) {
            context.startActivity(Intent(context, VideoDateEndEvaluateActivity::class.java)
                .putExtra(EXTRA_UID, uid)
                .putExtra(EXTRA_LIVE, live))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uid = intent.getIntExtra(EXTRA_UID, 0)
        val live = intent.getStringExtra(EXTRA_LIVE).orEmpty()
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "约会评价\n用户: $uid\n房间: $live"
        })
    }

    companion object {
        const val EXTRA_UID = "uid"
        const val EXTRA_LIVE = "live"
    }
}
