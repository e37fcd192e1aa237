package shared.media.kit.permission

/** The permission check of a recorder whose owner asks for nothing: always allowed. */
fun noCheckPermission(needRequest: Boolean) = true
