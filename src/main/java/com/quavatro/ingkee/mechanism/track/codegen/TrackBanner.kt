package com.quavatro.ingkee.mechanism.track.codegen

/** A banner [eve_id] seen or tapped by [uid]; the kind of event is the subclass. */
open class TrackBanner {
    var uid: String = ""
    var eve_id: String = ""
}

/** A message-list ("news") banner was tapped. */
class TrackBannerInfoClick : TrackBanner()

/** A message-list ("news") banner was shown. */
class TrackBannerInfoShow : TrackBanner()

/** A timeline ("dy") banner was tapped. */
class TrackBannerDyClick : TrackBanner()

/** A timeline ("dy") banner was shown. */
class TrackBannerDyShow : TrackBanner()
