package com.galleza.soulmatch.link

/**
 * A function value for exception callbacks that discards every exception.
 */
internal object IgnoreExceptionHandler : (Exception) -> Unit {
    override fun invoke(it: Exception) {
    }
}
