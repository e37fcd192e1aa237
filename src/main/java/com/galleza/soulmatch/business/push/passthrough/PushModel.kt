package com.galleza.soulmatch.business.push.passthrough

/** A pass-through push as its JSON payload gives it (read with Gson). */
class PushModel {
    var taskid: String? = null
    var type: String? = null
    var link: String? = null
    var timestamp: Long = 0
    var busi_type: String? = null
    var sender: Int = 0
    var alert: Alert? = null

    class Alert {
        var image: String = ""
        var title: String = ""
        var body: String = ""
    }
}
