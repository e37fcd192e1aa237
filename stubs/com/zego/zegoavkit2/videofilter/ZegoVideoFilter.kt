// Stand-in: the Zego engine's external video filter interface. Nothing is captured here, so the engine never calls a
// filter; the members are those a filter implements and the client it draws to.
package com.zego.zegoavkit2.videofilter

import android.graphics.SurfaceTexture
import java.nio.ByteBuffer

abstract class ZegoVideoFilter {
    /** Where a filter hands its processed frames. */
    interface Client {
        fun onProcessCallback(texture: Int, width: Int, height: Int, timestamp: Long)
        fun destroy()
    }

    abstract fun allocateAndStart(client: Client)
    abstract fun stopAndDeAllocate()
    abstract fun supportBufferType(): Int
    abstract fun dequeueInputBuffer(size: Int, width: Int, height: Int): Int
    abstract fun getInputBuffer(index: Int): ByteBuffer?
    abstract fun queueInputBuffer(index: Int, size: Int, width: Int, height: Int, timestamp: Long)
    abstract fun getSurfaceTexture(): SurfaceTexture?
    abstract fun onProcessCallback(texture: Int, width: Int, height: Int, timestamp: Long)
}
