/*
 * Error callback that takes any Exception and silently discards it.
 */
package com.galleza.soulmatch

object InitDataErrorHandler: (Exception) -> Unit {
    override fun invoke(it: Exception) {/*ignore*/ }
}
