package com.galleza.soulmatch.action

import com.galleza.soulmatch.ImCenter

/** Asks the server for the conversations again (the message tab's unread count follows them). */
fun refreshConversations() {
    ImCenter.unreadCount()
}

/** Asks the server for my family's chat again (the message tab's family row). */
fun refreshFamilyConversation() {
    ImCenter.refreshFamilyConversation()
}
