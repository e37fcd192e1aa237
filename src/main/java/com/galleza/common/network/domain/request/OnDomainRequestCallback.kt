package com.galleza.common.network.domain.request

/** Gets the quality of each request of the default client: its host, HTTP or failure code and time in ms. */
interface OnDomainRequestCallback {
    fun onRequestEnd(host: String, code: Int, costTime: Long, msg: String)
}
