/*
 * The screen reads the card that start put into the intent and shows that card's portrait and
 * nick.
 */
package com.galleza.soulmatch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galleza.deep.R
import com.galleza.soulmatch.bean.VoiceCardFeedBean
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/** "You like each other": the other user of a mutual card like. */
class BothLikeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_both_like)
        // The cast throws if the activity is started without the card extra, so it must be opened
        // through start.
        val card = intent.getSerializableExtra(EXTRA_CARD) as VoiceCardFeedBean
        findViewById<SafetySimpleDraweeView>(R.id.bothLikeAvatar).setImageURI(card.portrait)
        findViewById<TextView>(R.id.bothLikeNick).text = card.nick
    }

    companion object {
        private const val EXTRA_CARD = "card"

        fun start(activity: Activity?, data: VoiceCardFeedBean) {
            // A null activity is ignored and nothing is started.
            activity ?: return
            activity.startActivity(Intent(activity, BothLikeActivity::class.java).putExtra(EXTRA_CARD, data))
        }
    }
}
