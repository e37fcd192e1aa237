package com.quavatro.ingkee.base.utils.digest

object Hex {
    /** [data] as lower-case hex, two digits a byte. */
    @JvmStatic
    fun encodeHexString(data: ByteArray): String = data.joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
