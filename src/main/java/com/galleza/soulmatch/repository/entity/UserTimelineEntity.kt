package com.galleza.soulmatch.repository.entity

/** The like and comment counts of one of user [uid]'s posts ([likeStatus] 1: the reader liked it). */
class UserTimelineEntity(val uid: Int, val postId: String, val likeStatus: Int, val likeNum: Int, val commentNum: Int)
