// Stand-in: the Inke IKCV effects engine (native beauty and face-reshape rendering). It hands out handles, keeps the
// parameters each one is given, and passes every texture through unchanged.
package com.quavatro.inke.effects

import android.content.res.AssetManager

/** What the effects engine tells its owner; all but [onInfoReport] are optional. */
interface IKCVEffectsListener {
    fun onInfoReport(info: String)
    fun onTriggered(trigger: String) {}
    fun onEffectPlayEnd(effect: String) {}
    fun onGamePlay(game: String) {}
}

object EffectsNative {
    private var nextHandle = 1

    /** The effect parameters each handle was given last (handle to effect id to JSON). */
    val params = HashMap<Int, MutableMap<Int, String>>()

    @JvmStatic
    fun init(owner: Any, callbackMethodName: String, width: Int, height: Int, assets: AssetManager): Int =
        synchronized(this) { nextHandle++.also { params[it] = HashMap() } }

    @JvmStatic
    fun setOutput(handle: Int, width: Int, height: Int, texture: Int) {}

    @JvmStatic
    fun addListener(handle: Int, listener: IKCVEffectsListener, flags: Int) {}

    @JvmStatic
    fun applyEffectParam(handle: Int, effectId: Int, enable: Boolean, json: String, flags: Int) {
        params[handle]?.set(effectId, json)
    }

    @JvmStatic
    fun updateFrameData(handle: Int, faceData: Int) {}

    /** Draws the effects over [texture]: here the texture itself comes back. */
    @JvmStatic
    fun process(handle: Int, texture: Int, matrix: FloatArray, timestamp: Long): Int = texture

    @JvmStatic
    fun uninit(handle: Int) {
        params.remove(handle)
    }
}

object FrameFaceNative {
    private var next = 1

    @JvmStatic
    fun newFrameFaceData(timestamp: Long): Int = synchronized(this) { next++ }

    @JvmStatic
    fun addFace(data: Int, index: Int, points: FloatArray, euler: FloatArray, eyeDistance: Float) {}

    @JvmStatic
    fun releaseFrameData(data: Int) {}
}
