package core.app.chat.link.invite

import app.client.core.link.request.LinkRequests

/** The chat's call invitation: the same request as [LinkRequests.requestLink]. */
object LinkInviteApi {
    fun invite(uid: Int, type: Int) = LinkRequests.requestLink(uid, type)
}
