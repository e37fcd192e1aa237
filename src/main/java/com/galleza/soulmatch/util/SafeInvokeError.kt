/*
 * A shared error callback that ignores every Exception passed to it, for places that need an
 * (Exception) -> Unit.
 */
package com.galleza.soulmatch.util

object SafeInvokeError : (Exception) -> Unit {
    override fun invoke(it: Exception) {}
}
