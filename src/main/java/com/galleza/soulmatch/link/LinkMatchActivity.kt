package com.galleza.soulmatch.link

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.link.model.VideoMatchModel
import com.galleza.soulmatch.link.view.LinkRecordVoiceDialog
import kotlinx.coroutines.launch
import lib.base.common.ui.widget.toast.toast

/**
 * The match screen: shows which match ([EXTRA_TYPE] 1 voice, 2 video) it runs and the user the last call was with. A
 * match checks its premise, then waits in the queue until a pairing opens the call; leaving stops matching.
 */
class LinkMatchActivity : BaseActivity() {
    private var model: VideoMatchModel? = null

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
        val model = MatchManager.videoMatchModel(type == 1).also { model = it }
        lifecycleScope.launch {
            val premise = model.checkMatchPremise()
            when (premise.code()) {
                0 -> model.startMatch(false) {}
                // a voice card or verification first: the screen closes with the prompt, whichever way it goes
                NEED_VOICE_OR_VERIFY -> LinkRecordVoiceDialog(this@LinkMatchActivity).apply { setOnDismissListener { finish() } }.show()
                else -> { premise.errorMessage.toast(); finish() }
            }
        }
    }

    /** The call a pairing opened covers this screen: matching ends here (the call's end may open a new match). */
    override fun onStop() {
        super.onStop()
        if (VideoLinkOne2OneActivity.isLinking() || !LinkAlertManager.isIdle()) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        model?.stopMatch()
    }

    companion object {
        const val EXTRA_TYPE = "type"
        const val EXTRA_OTHER = "other"
        const val NEED_VOICE_OR_VERIFY = 5003
    }
}
