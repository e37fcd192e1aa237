package com.galleza.soulmatch.http

import com.quavatro.ingkee.base.utils.ProguardKeep

// The parts of ApiUserAggregationBean that the app only tests for presence.

/** The "like" part of what is shown about a user. */
class UserLikeBean : ProguardKeep

/** The voice-signature part. */
class UserSignatureBean : ProguardKeep

/** The share-card part. */
class UserShareBean : ProguardKeep
