/*
 * Builder.launch packs the uid, the cards as an ArrayList and the delete flag into the intent.
 * onCreate reads the cards back and puts a fragment for the first card into the container.
 */
package com.galleza.soulmatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galleza.deep.R
import com.galleza.soulmatch.bean.VoiceCardFeedBean

/** Shows the first of the given voice cards of user [Builder.uid]. */
class CardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card)
        // The unchecked cast relies on the extra being the ArrayList that Builder.launch put
        // there.
        @Suppress("UNCHECKED_CAST")
        val cards = intent.getSerializableExtra(EXTRA_CARDS) as ArrayList<VoiceCardFeedBean>
        // The fragment is added only on a first creation, because after recreation the fragment
        // manager restores it itself. An empty list shows nothing.
        if (savedInstanceState == null && cards.isNotEmpty()) {
            supportFragmentManager.beginTransaction().replace(R.id.cardContainer, VoiceCardFeedItemFragment.newInstance(cards[0])).commit()
        }
    }

    class Builder(private val context: Context, private val uid: Int, private val cards: Array<VoiceCardFeedBean>, private val canDelete: Boolean = false) {
        fun launch() {
            val intent = Intent(context, CardActivity::class.java)
                .putExtra(EXTRA_UID, uid)
                .putExtra(EXTRA_CARDS, ArrayList(cards.toList()))
                .putExtra(EXTRA_CAN_DELETE, canDelete)
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private companion object {
        const val EXTRA_UID = "uid"
        const val EXTRA_CARDS = "cards"
        const val EXTRA_CAN_DELETE = "can_delete"
    }
}
