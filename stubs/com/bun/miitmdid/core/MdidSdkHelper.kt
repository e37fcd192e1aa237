// Stand-in: the MSA OAID SDK (com.bun). No device here has an OAID provider, so every lookup answers
// "device not supported" at once and the listener is never called (callers then deliver an empty result).
package com.bun.miitmdid.core

import android.content.Context
import com.bun.supplier.IIdentifierListener

object MdidSdkHelper {
    const val INIT_ERROR_DEVICE_NOSUPPORT = 1008612

    @JvmStatic
    fun InitSdk(context: Context, isDebug: Boolean, listener: IIdentifierListener): Int = INIT_ERROR_DEVICE_NOSUPPORT
}
