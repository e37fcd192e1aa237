package com.galleza.soulmatch.track

/** The home popup banner was shown to user [uid]. */
class DiscoveryBannerShowTrack(val uid: Int)

/** User [uid] tapped the home popup banner. */
class DiscoveryBannerClickTrack(val uid: Int)
