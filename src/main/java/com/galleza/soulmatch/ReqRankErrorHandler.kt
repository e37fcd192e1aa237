/*
 * Supplies an exception handler as a function value whose invoke ignores the exception.
 */
package com.galleza.soulmatch

object ReqRankErrorHandler : (Exception) -> Unit {
    override fun invoke(e: Exception) {
    }
}
