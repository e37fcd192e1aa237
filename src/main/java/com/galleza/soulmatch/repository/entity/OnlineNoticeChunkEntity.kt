/*
 * ObjectBox entity grouping online-notice users under one timestamp through a to-many relation to
 * OnlineNoticeUserEntity.
 */
package com.galleza.soulmatch.repository.entity

import com.quavatro.ingkee.base.utils.ProguardKeep
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import kotlin.jvm.Transient

@Entity
class OnlineNoticeChunkEntity : ProguardKeep {

    /**
     * An id of 0 marks a new object, and ObjectBox assigns the real id when it is put.
     */
    @Id
    var id = 0L
    var curTime = 0L

    var userList: ToMany<OnlineNoticeUserEntity> = ToMany(this, OnlineNoticeChunkEntity_.userList)

    /**
     * This is the store reference ObjectBox needs to resolve userList, and it is not persisted.
     */
    @Transient
    private var __boxStore: BoxStore? = null
}
