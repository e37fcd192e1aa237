/*
 * Shows one voice card stored in the arguments by newInstance: its picture and nick. The like
 * button is hidden on the signed-in user's own card. A tap sends a like request for the card's id,
 * and a successful answer goes to LikeCardResultHandler with this fragment and the card.
 */
package com.galleza.soulmatch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.framework.core.api.LikeService
import com.galleza.common.util.UserManager
import com.galleza.deep.R
import com.galleza.soulmatch.bean.VoiceCardFeedBean
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/** One voice card: its picture and owner; another's card can be liked, and the answer goes to [LikeCardResultHandler]. */
class VoiceCardFeedItemFragment : Fragment() {
    /**
     * Read from the arguments on each access. requireArguments throws when the fragment was not
     * built through newInstance.
     */
    private val data: VoiceCardFeedBean get() = requireArguments().getSerializable(ARG_CARD) as VoiceCardFeedBean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_voice_card_feed_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read once, so the views and the click listener share the same card.
        val card = data
        view.findViewById<SafetySimpleDraweeView>(R.id.voiceCardPic).setImageURI(card.pic)
        view.findViewById<TextView>(R.id.voiceCardNick).text = card.nick
        view.findViewById<TextView>(R.id.voiceCardLike).apply {
            // Hidden when the card's uid equals the signed-in user's uid.
            visibility = if (card.uid == UserManager.ins().uid) View.GONE else View.VISIBLE
            setOnClickListener {
                // Each tap sends a new request.
                reqSupervisorScopeDefaults(LikeService::class.java, { it.likeCard(card.cardId) }, success = LikeCardResultHandler(this@VoiceCardFeedItemFragment, card))
            }
        }
    }

    companion object {
        private const val ARG_CARD = "card"

        /**
         * Stores the card as a Serializable under ARG_CARD, where data reads it back.
         */
        fun newInstance(card: VoiceCardFeedBean) = VoiceCardFeedItemFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_CARD, card) }
        }
    }
}
