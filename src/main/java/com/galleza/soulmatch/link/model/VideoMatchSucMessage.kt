package com.galleza.soulmatch.link.model

/** The server's pairing of a speed match (`{"tp":"c.video.match",...}`): the sender places the call to the receiver. */
class VideoMatchSucMessage {
    var sendUser: MatchUser? = null
    var receiveUser: MatchUser? = null

    class MatchUser {
        var id: Int = 0
    }
}
