package com.galleza.soulmatch.online

/** Tap on the message tab's recently-online entry. */
class OnlineNoticeClickTrack

/** The recently-online rows shown on screen, one id per user. */
class OnlineNoticeListShowTrack(val infos: MutableList<OnlineNoticeListTrackItem> = mutableListOf())

class OnlineNoticeListTrackItem(val id: String)

/** Tap on a user in the recently-online list. */
class OnlineNoticeListItemClickTrack(val id: String)
