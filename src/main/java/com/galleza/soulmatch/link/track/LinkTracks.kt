package com.galleza.soulmatch.link.track

/** A call invitation was sent to [targetUid]; [errCode] is the server's answer, [type] the kind of call. */
data class LinkRequestTrack(val targetUid: Int, val errCode: Int, val type: Int)

/** The invited user answered with [errCode] (0 accepted); [type] is the kind of call. */
data class LinkResponseTrack(val errCode: Int, val type: Int)

/** The call with [otherId] in room [live] was joined; [type] is where the call came from. */
data class LinkEnterTrack(val otherId: Int, val live: String?, val result: Int, val type: Int)

/** The call with [otherId] in room [live] ended with [result] (1 by the user); [from] says why. */
data class LinkFinishTrack(val otherId: Int, val live: String?, val result: Int, val type: Int, val from: String)

/** A gift was sent in a matched video call. */
data class VideoMatchSendGiftSuccessTrack(val from: String, val to: String, val giftId: String, val giftName: String)
