// Stand-in: the Eagle face-landmark SDK (native, proprietary). It keeps the frame and parameters it is given and
// finds no face: nothing is analysed here, so the beauty filter draws frames as they come.
package com.eagle

/** One camera frame as the detector reads it. */
class Frame {
    var width = 0
    var height = 0
    var step = 0
    var colorType = 0
    var data: ByteArray? = null

    fun setFrameWidth(width: Int) { this.width = width }
    fun setFrameHeight(height: Int) { this.height = height }
    fun setFrameStep(step: Int) { this.step = step }
    fun setFrameColorType(type: Int) { colorType = type }
    fun setFrameData(data: ByteArray?) { this.data = data }
}

class FaceProcessorParams {
    var faceRotation = 0
    var mirror = false
    var screenRotation = 0
    var stable = false

    fun setFaceRotate(rotate: Int) { faceRotation = rotate }
    fun setMirrored(mirrored: Boolean) { mirror = mirrored }
    fun setScreenRotate(rotate: Int) { screenRotation = rotate }
    fun setStableFlag(stable: Boolean) { this.stable = stable }
}

/** One face found: 106 landmark points (x, y), its three Euler angles and the eye distance. */
class FaceInfo {
    @JvmField var face_pts_ = FloatArray(212)
    @JvmField var eulers_ = FloatArray(3)
    @JvmField var eye_distance_ = 0f
}

class FaceProcessorInfo {
    internal var faces = emptyArray<FaceInfo>()

    fun get_multi_faces(): Array<FaceInfo> = faces
}

class FaceProcessor {
    private var model: ByteArray? = null

    fun load_model_buffer(buffer: ByteArray?): Int {
        model = buffer
        return 0
    }

    /** Looks for faces in [frame]: none are found. */
    fun process(frame: Frame, params: FaceProcessorParams, info: FaceProcessorInfo): Int {
        info.faces = emptyArray()
        return 0
    }
}
