package com.galleza.soulmatch.link.model

/** The answer to a call, sent as its ordinal: 0 accepts, 1 refuses. */
enum class CallingRespCode { ACCEPT, REFUSE }
