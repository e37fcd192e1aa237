package com.galleza.common.network.domain

/** Told once per start of the refresh whether the host map could be fetched. */
interface DomainPreparedCallback {
    fun onPrepared(successful: Boolean, isDiffHost: Boolean)
}
