/*
 * Answers whether the device is connected, using the ConnectivityManager's active network info.
 */
package com.quavatro.ingkee.mechanism.network

import android.content.Context
import android.net.ConnectivityManager

object Network {
    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // No active network counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
