package com.galleza.soulmatch.link.model

import com.galleza.soulmatch.link.service.Link

/** A message of a one-to-one video call, as the call's message channel delivers it. [content] is the text to show, if any. */
sealed class LinkMessage(val content: String = "")

/** The called user refused. */
class VideoCallRefuseMessage(content: String = "") : LinkMessage(content)

/** The caller withdrew the call. */
class VideoCallCancelMessage(content: String = "") : LinkMessage(content)

/** Nobody answered in time. */
class VideoCallTimeoutMessage(content: String = "") : LinkMessage(content)

/** The call ended; [from] names who or what ended it, [isMatchTimeout] a match call that reached its time limit. */
class VideoEndMessage(content: String = "", val from: String = "", val isMatchTimeout: Boolean = false) : LinkMessage(content)

/** A minute of the call was charged. */
class LinkFeeDeductionMessage(content: String = "") : LinkMessage(content)

/** A notice from the server, shown in a dialog. */
class LinkAlertMessage(content: String = "") : LinkMessage(content)

/** The call was answered: its room [live], the display [slot] and both users' links. */
class VideoCallLinkMessage(val live: String = "", val slot: Int = 0, val users: List<Link> = emptyList()) : LinkMessage()

/** Both sides are connected; a match call may last [timer] seconds. */
class VideoCallConnectMessage(val timer: Int = 0) : LinkMessage()

/** A user's link changed (new push or pull address). */
class VideoLinkChangeMessage(val users: List<Link> = emptyList()) : LinkMessage()
