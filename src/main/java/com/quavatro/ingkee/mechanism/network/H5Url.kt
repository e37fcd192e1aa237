package com.quavatro.ingkee.mechanism.network

import com.cynorex.network.HostResolver

/** The app's H5 pages; [url] is resolved through [HostResolver] at each read. */
enum class H5Url(private val key: String) {
    USER_TASK("H5_HOST/user/task/index.html"),
    USER_INCOMING("H5_HOST/user/incoming/index.html"),
    USER_INVITE("H5_HOST/user/invite/index.html"),
    VIP_CHARGE("H5_HOST/vip/charge/index.html");

    val url: String get() = HostResolver.resolve(key)
}
