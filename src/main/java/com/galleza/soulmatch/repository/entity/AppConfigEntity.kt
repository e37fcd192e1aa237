/*
 * Database entity for app configuration with two string fields, compared by uid and both string
 * values.
 */
package com.galleza.soulmatch.repository.entity

import io.objectbox.annotation.Entity
import lib.foundation.common.repository.entity.BaseEntity

@Entity
class AppConfigEntity : BaseEntity() {
    var beauty = ""
    var gift = ""

    override fun equals(other: Any?): Boolean {
        if (other !is AppConfigEntity) {
            return false
        }

        return uid == other.uid
                && beauty == other.beauty
                && gift == other.gift
    }

    /**
     * The hash comes only from the base class and does not use the string fields compared in
     * equals.
     */
    override fun hashCode(): Int {
        return super.hashCode()
    }
}
