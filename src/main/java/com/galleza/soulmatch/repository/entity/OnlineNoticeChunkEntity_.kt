package com.galleza.soulmatch.repository.entity

import io.objectbox.Property
import io.objectbox.relation.RelationInfo

/** The properties of [OnlineNoticeChunkEntity] that queries name (what ObjectBox generates). */
object OnlineNoticeChunkEntity_ {
    @JvmField
    val curTime = Property<OnlineNoticeChunkEntity>(null, 1, 2, Long::class.java, "curTime")

    @JvmField
    val userList = RelationInfo<OnlineNoticeChunkEntity, OnlineNoticeUserEntity>(null, null, "userList")
}
