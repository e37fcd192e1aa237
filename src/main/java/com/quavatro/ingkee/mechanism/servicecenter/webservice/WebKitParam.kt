package com.quavatro.ingkee.mechanism.servicecenter.webservice

import java.io.Serializable

/** What the web screen opens: the page [url], whether its title bar shows, and whether a long press is let through. */
class WebKitParam(var url: String, var showTitleBar: Boolean) : Serializable {
    var canLongClick: Boolean = true
}
