// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom.callback): publish state reports.
package com.zego.zegoliveroom.callback

interface IZegoLivePublisherCallback {
    /** [stateCode] 0: the stream is up. */
    fun onPublishStateUpdate(stateCode: Int, streamID: String, info: HashMap<String, Any>)
}
