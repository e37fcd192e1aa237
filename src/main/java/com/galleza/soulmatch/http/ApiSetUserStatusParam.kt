package com.galleza.soulmatch.http

/** The body of a privacy switch change: [hide] 1 hides that part of the profile from others, 0 shows it. */
data class ApiSetUserStatusParam(val hide: Int)
