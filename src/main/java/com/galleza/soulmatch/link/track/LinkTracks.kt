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

/** [uid] opened the date of [id] from the hall. */
data class VideoDateCheckInfoTrack(val uid: Int, val id: Int)

/** The hall showed the date of [id] to [uid]. */
data class VideoDateDateShowTrack(val uid: Int, val id: Int, val cover: String, val title: String, val type: String)

/** [uid] tapped to date [id] from [source]; the hall sends cover, title and type, the detail page id, video and price. */
data class VideoDateDateStartTrack(val uid: Int, val id: Int, val source: String, val p4: Any?, val p5: String, val p6: String)

/** The date call to [id] started. */
data class VideoDateDateLaunchTrack(val uid: Int, val id: Int, val source: String, val p4: Any?, val p5: String, val p6: String)

/** The date call to [id] was refused with [code] and [msg]. */
data class VideoDateDateLaunchTrackFail(
    val uid: Int, val id: Int, val source: String, val p4: Any?, val p5: String, val p6: String, val code: Int?, val msg: String
)

/** A gift was sent in a voice call. */
data class MatchLinkSendGiftSuccessTrack(val from: String, val to: String, val giftId: String, val giftName: String)
