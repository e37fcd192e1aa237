package com.galleza.soulmatch.http

/** The options of one profile picker (height, job, marital status). */
data class UserPropertyBean(val list: List<String>? = null)
