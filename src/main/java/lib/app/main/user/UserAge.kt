package lib.app.main.user

import com.galleza.soulmatch.repository.entity.UserModelEntity

/** The user's age as text, or [unknown] while the age is not known. */
fun UserModelEntity.formatAge(unknown: String): String = if (age > 0) age.toString() else unknown
