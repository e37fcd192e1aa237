package com.quavatro.ingkee.mechanism.track.codegen

/** The chat with [obj_uid] was shown, opened from [from]. */
class TrackMsgChatShow {
    var obj_uid: String = ""
    var from: String = ""
}
