package com.galleza.common.util

object ListUtil {
    /** Whether both lists hold equal items in the same order. */
    fun isSame(a: List<*>?, b: List<*>?): Boolean = a == b
}
