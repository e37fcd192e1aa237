package lib.foundation.common.repository.entity

/** Base of the stored entities kept per user. */
open class BaseEntity {
    var uid = 0
}
