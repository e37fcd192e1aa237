package com.galleza.soulmatch.link.model

/** A speed match is idle or waiting in the server's queue. */
enum class MatchState { IDLE, MATCH_ING }
