package infra.feature.core.link.gift

import com.galleza.soulmatch.link.model.CallReceiveGiftMessage

/** A gift shown as a bubble on a call screen: who received it, who sent it, and the gift. */
class GiftBubbleItem(val receiveUid: Int, val sendUid: Int, val gift: CallReceiveGiftMessage.Gift)
