/*
 * A callback that takes an Exception and discards it.
 */
package com.galleza.soulmatch

object LikeCardErrorIgnorer:(Exception) ->Unit{

    override fun invoke(it: Exception) {
        ///do nothing
    }
}
