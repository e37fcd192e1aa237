package com.galleza.soulmatch.link.model

/** A page of match history or active users. */
class MatchInfoBean
