/*
 * Draws a texture through a texture matrix into an offscreen RGBA texture it owns, then returns
 * that texture's id. f builds the shader program once and builds a framebuffer-backed output at
 * the requested size, rebuilding the output only when the size changes. d calls f, draws the given
 * vertex strip into the output and unbinds. h frees both the output and the program. Every call
 * needs a current GL context on the calling thread, and it must be the context that made these
 * objects.
 */
package i.t.a

import android.opengl.GLES11Ext
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A GLES 2 texture drawer under its shrunk name (like libcommon's GLDrawer2D) that draws into its
 * own framebuffer: `f(w, h)` prepares the program and a w×h output texture, `d(...)` draws a
 * texture through a texture matrix into it and returns the output texture id, `h()` releases.
 * Needs a current GL context on the calling thread.
 */
class e_2(vertices: FloatArray, texcoord: FloatArray, private val isOES: Boolean) {
    private val vertexBuffer = floatBuffer(vertices)
    private val texcoordBuffer = floatBuffer(texcoord)
    /**
     * Each vertex is two floats, so eight floats give a four-vertex strip, one quad.
     */
    private val vertexCount = vertices.size / 2
    private var program = 0
    private var framebuffer = 0
    private var outputTexture = 0
    private var outputWidth = 0
    private var outputHeight = 0

    fun f(width: Int, height: Int) {
        if (program == 0) program = buildProgram()
        // For example, 720×1280 followed by 1080×1920 frees the old output and builds a new one. A
        // repeat at 720×1280 returns at the next check.
        if (width != outputWidth || height != outputHeight) releaseOutput()
        if (framebuffer != 0) return
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        outputTexture = ids[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture)
        // Null data allocates storage without uploading anything; draws fill it later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glGenFramebuffers(1, ids, 0)
        framebuffer = ids[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
        // Colour attachment 0 makes draws into this framebuffer land in outputTexture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTexture, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        outputWidth = width
        outputHeight = height
    }

    /** Draws [texId] through [texMatrix] (from [offset]) into the width×height output; the last argument is unused. */
    fun d(texId: Int, texMatrix: FloatArray, offset: Int, width: Int, height: Int, unused: Int): Int {
        f(width, height)
        // An external OES texture must be bound to the external target, which matches the sampler
        // the OES program declares.
        val target = if (isOES) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glUseProgram(program)
        // offset lets the 16 matrix floats be read from inside a larger array.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, offset)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val coord = GLES20.glGetAttribLocation(program, "aTextureCoord")
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, texcoordBuffer)
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glEnableVertexAttribArray(coord)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, texId)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(coord)
        GLES20.glBindTexture(target, 0)
        GLES20.glUseProgram(0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        // The same id comes back on every call at one size, so the next draw overwrites what this
        // one made.
        return outputTexture
    }

    fun h() {
        releaseOutput()
        if (program != 0) GLES20.glDeleteProgram(program)
        program = 0
    }

    /**
     * Zeroing the ids and the size is what makes f rebuild the output.
     */
    private fun releaseOutput() {
        if (framebuffer != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
        if (outputTexture != 0) GLES20.glDeleteTextures(1, intArrayOf(outputTexture), 0)
        framebuffer = 0
        outputTexture = 0
        outputWidth = 0
        outputHeight = 0
    }

    private fun buildProgram(): Int {
        // The extension line must come before other tokens for samplerExternalOES to compile.
        val sampler = if (isOES) "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES sTexture;\n"
        else "precision mediump float;\nuniform sampler2D sTexture;\n"
        val vertex = "uniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n" +
            "void main() {\n  gl_Position = aPosition;\n  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n"
        val fragment = sampler + "varying vec2 vTextureCoord;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n"
        val id = GLES20.glCreateProgram()
        val vertexShader = shader(GLES20.GL_VERTEX_SHADER, vertex)
        val fragmentShader = shader(GLES20.GL_FRAGMENT_SHADER, fragment)
        GLES20.glAttachShader(id, vertexShader)
        GLES20.glAttachShader(id, fragmentShader)
        GLES20.glLinkProgram(id)
        // Attached shaders are only flagged for deletion; they live until the program is deleted.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        return id
    }

    private fun shader(type: Int, source: String) = GLES20.glCreateShader(type).also {
        GLES20.glShaderSource(it, source)
        GLES20.glCompileShader(it)
    }

    private fun floatBuffer(values: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values)
            // Rewinds after put so that GL reads from the first value.
            position(0)
        }
}
