package com.galleza.soulmatch.business.push.notify

/** A push shown as a notification, as its click is reported. */
class NotifyPushModel {
    var taskid: String? = null
    var type: String? = null
    var link: String? = null
    var timestamp: Long = 0
    var busi_type: String? = null
}
