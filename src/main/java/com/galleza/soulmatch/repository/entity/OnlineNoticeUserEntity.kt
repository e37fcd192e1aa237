/*
 * ObjectBox entity for one user in an online notice: id, user id, nick and portrait.
 */
package com.galleza.soulmatch.repository.entity

import com.quavatro.ingkee.base.utils.ProguardKeep
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
class OnlineNoticeUserEntity : ProguardKeep {
    @Id
    var id = 0L
    var userId = 0
    var nick = ""
    var portrait = ""
}
