/*
 * A shared no-argument callback that does nothing, for places that require a () -> Unit.
 */
package com.galleza.soulmatch.util

object SafeInvokeNoop : () -> Unit {
    override fun invoke() {}
}
