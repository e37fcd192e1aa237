package com.galleza.common.util

import android.util.Log

/**
 * The app's log front: every level goes to android.util.Log, under [TAG] unless a tag is given.
 */
object Logger2 {
    private const val TAG = "Soulmatch"

    fun v(msg: String?) {
        Log.v(TAG, msg.toString())
    }

    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    fun w(tag: String, msg: String?) {
        Log.w(tag, msg.toString())
    }

    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }

    fun e(tag: String, msg: String?) {
        Log.e(tag, msg.toString())
    }

    fun debug(msg: String?) = d(msg)

    fun info(msg: String?) = i(msg)

    fun warn(msg: String?) = w(TAG, msg)

    fun error(msg: String?) = e(msg)

    fun log(msg: String?) = i(msg)

    fun log(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    /** Fatal: logged at error level. */
    fun f(msg: String?) = e(msg)

    /** Print: logged at info level. */
    fun p(msg: String?) = i(msg)

    fun printf(format: String, vararg args: Any?) = d(String.format(format, *args))
}
