/*
 * A Zego video filter that works on GL 2D textures. Each frame arriving in onProcessCallback takes
 * one of two paths. In picture mode it is replaced by a loaded still picture, switched to a
 * highlight picture while the captured sound level is high. Otherwise, when beauty is on or any
 * beauty or reshape value is nonzero, it is read back as RGBA, converted to YUV for face
 * detection, and run with the detected face points through the native effects handle.
 * allocateAndStart must run first to store the client and load resources; the first non-picture
 * frame lazily builds the framebuffer, drawer, buffers and effect handle, and stopAndDeAllocate
 * releases them. Setters only store values and raise flags that the next frame reads, while a pool
 * task polls the sound level every 300 ms.
 */
package com.quavatro.meelivevideo.zego;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.eagle.FaceInfo;
import com.eagle.FaceProcessor;
import com.eagle.FaceProcessorInfo;
import com.eagle.FaceProcessorParams;
import com.eagle.Frame;
import com.quavatro.inke.effects.EffectsNative;
import com.quavatro.inke.effects.FrameFaceNative;
import com.quavatro.inke.effects.IKCVEffectsListener;
import com.quavatro.meelivevideo.IKCVAssetsHelper;
import com.quavatro.meelivevideo.YUVTools;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;

import i.b.a.a.g_2;
import i.t.a.e_2;
import i.t.a.f_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFilterGlTexture2dDemo extends ZegoVideoFilter implements IKCVEffectsListener {

    /**
     * 顶点坐标
     */
    public static final float VERTICES[] = {
            1, 1, -1, 1,
            1, -1, -1, -1};
    /**
     * 纹理坐标
     */
    public static final float TEXCOORD[] = {
            1, 1, 0, 1,
            1, 0, 0, 0};
    /**
     * Static, so shared by every instance; read when the effect handle is created (sent as
     * reshape_enable) and on every beauty frame to decide whether face detection runs.
     */
    public static boolean _isEnableFaceReshape = true;
    /**
     * Set by allocateAndStart after copying the resource files; because it is static, the copy is
     * retried only until it succeeds once in the process. onFirstRender creates the effect handle
     * only when this is true.
     */
    public static boolean _isNEFilesLoadSucceed = false;

    public static void enableFaceReshape(boolean enable) {
        _isEnableFaceReshape = enable;
        Log.e("xyz", "VideoFilterGLTex2D::enableFaceReshape: " + enable);
    }

    /**
     * Reads one pending GL error flag; returns true and logs the code in hex when there was one,
     * false otherwise.
     */
    public static boolean glCheckError(String prefix) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("xyz", prefix + ": glError 0x" + Integer.toHexString(error));
            return true;
        }
        return false;
    }

    public Client mClient = null;
    /**
     * Path of the picture last loaded into sendPicTexId; compared with mSendPicPath so the picture
     * is reloaded only when the path changes, and cleared on stop so the next session reloads it.
     */
    public String mPreSendPicPath;

    public ZegoLiveRoom mCurZegoLiveRoom = null;
    public boolean mIsSendPic = false;
    public String mSendPicPath;
    public String mSendHLPicPath;
    /**
     * -1 means no texture is held; any other id is passed to f_2.b before a replacement is stored
     * and again on stop.
     */
    public int sendPicTexId = -1;
    public int sendHLPicTexId = -1;
    public e_2 mDrawer = null;
    /**
     * Scale and offset that fit the send picture to the frame's aspect ratio, rebuilt each time a
     * new picture path is loaded. mTexHLMatrix is reset to identity at the same time and is never
     * scaled.
     */
    public final float[] mTexMatrix = new float[16];
    public final float[] mTexHLMatrix = new float[16];
    /**
     * Stays identity; used to draw the effect output once more before it is handed on.
     */
    public final float[] mTexDisplayMatrix = new float[16];

    public ExecutorService mThreadPool = g_2.g("\u200bcom.quavatro.meelivevideo.zego.VideoFilterGlTexture2dDemo");
    /**
     * Latest captured sound level, written every 300 ms by the polling task and compared against
     * 10.0 in the picture branch.
     */
    public float mCurAudioLevel = 0.f;
    /**
     * Volatile because the polling loop reads it on the pool thread; true while a polling task
     * runs, and set false by stopAndDeAllocate to end it.
     */
    public volatile boolean needRefreshAudioLevel = false;
    public boolean isPublishAudioMute = false;

    /**
     * 0 means no framebuffer yet; created on first render, deleted on stop, and used only as the
     * readback target.
     */
    public int _frameBufferHandle = 0;

    public float mCurSmooth = 0.f;
    public float mCurWhiten = 0.f;
    public float mCurLargeEye = 0.f;
    public float mCurShrinkFace = 0.f;
    public float mCurShrinkJaw = 0.f;

    public boolean isFirstRender = true;
    public boolean mEnBeauty = false;
    /**
     * Starts true so the first effects pass pushes the current beauty values; every setter sets
     * it, and processIkcvEffects clears it after sending.
     */
    public boolean mCurBeautyChanged = true;
    public boolean mIsFourVideo = false;
    /**
     * True only after the face alignment model buffer has loaded; until then processEagle skips
     * detection and returns null.
     */
    public boolean mIsLoadDetectResource = false;
    /**
     * RGBA readback of width*height*4 bytes, sized on first render. bufferData is its array copy
     * and bufferYUV holds width*height*3/2 bytes of YUV420, e.g. 3,686,400 and 1,382,400 bytes for
     * a 720x1280 frame.
     */
    public ByteBuffer buffer;
    public byte[] bufferYUV = null;
    public byte[] bufferData = null;
    // eagleeye
    public Frame mEagleFrame = new Frame();
    public FaceProcessor mEagleFaceProcessor = new FaceProcessor();
    public FaceProcessorInfo mEagleFaceProcessorInfo = new FaceProcessorInfo();
    public FaceProcessorParams mEagleFaceProcessorParams = new FaceProcessorParams();

    /**
     * Native effects handle; -1 means not created. It is created once in initIkcvEffect and reset
     * to -1 by stopAndDeAllocate, so the next first render can create it again.
     */
    public int mEffectHandle = -1;
    public final int EFFECT_FACE_BEAUTY = 4003;// 美颜特效handle
    /**
     * Identity with Y scaled by -1, a vertical flip, passed to every EffectsNative.process call.
     */
    public float[] effectMat4 = new float[16];


    /**
     * Landmarks per face; processIkcvEffects copies 2 floats per point, so 212 values per face.
     */
    public final int COUNT_DETECT_FACE_POINT = 106;

    public VideoFilterGlTexture2dDemo() {
        super();
        // The display matrix stays identity for the whole life of the filter.
        Matrix.setIdentityM(mTexDisplayMatrix, 0);
    }

    /**
     * Frames arrive as textures through onProcessCallback, so the buffer-queue methods below
     * return 0 or null and do nothing.
     */
    @Override
    public int supportBufferType() {
        return 32;
    }

    @Override

    public int dequeueInputBuffer(final int bufSize, final int width, final int height) {
        return 0;
    }

    @Override
    public ByteBuffer getInputBuffer(final int index) {
        return null;
    }

    @Override
    public void queueInputBuffer(final int index, final int size, final int width, final int height,
            final long timestamp) {
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    /**
     * Describes the frame the detector reads: width by height with a row step equal to the width.
     * It also fixes the detection params to no face or screen rotation, mirrored input and
     * stabilised results. The frame data itself is set per frame in onProcessCallback.
     */
    private void initEagle(final int width, final int height) {
        Log.e("xyz", "VideoFilterGLTex2D::initEagle");

        mEagleFrame.setFrameWidth(width);
        mEagleFrame.setFrameHeight(height);
        mEagleFrame.setFrameStep(width);
        mEagleFrame.setFrameColorType(8);

        mEagleFaceProcessorParams.setFaceRotate(0);
        mEagleFaceProcessorParams.setMirrored(true);
        mEagleFaceProcessorParams.setScreenRotate(0);
        mEagleFaceProcessorParams.setStableFlag(true);
    }

    /**
     * Creates the native effect handle once, guarded by -1, and registers this object as its
     * listener. It then sends initial JSON with the resource paths and reshape_enable as 1 or 0. A
     * JSONException only skips that initial parameter call; the handle stays created.
     */
    private void initIkcvEffect(final int width, final int height, final boolean bReshape) {
        Log.e("xyz", "VideoFilterGLTex2D::initNeptune");
        if (mEffectHandle == -1) {
            mEffectHandle = EffectsNative.init(this, "loadImage", width, height,
                    SDKToolkit.getApplicationContext().getAssets());
            EffectsNative.setOutput(mEffectHandle, width, height, -1);
            EffectsNative.addListener(mEffectHandle, this, 0);
            String path = IKCVAssetsHelper.pathResource(SDKToolkit.getApplicationContext());
            String resPath = path + File.separator + "face_reshape_sensetime.model";
            String whitePath = path + File.separator + "face_white.png";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("resource_path", path);
                jsonObject.put("temp_path", path);
                jsonObject.put("white_path", whitePath);
                jsonObject.put("reshape_enable", bReshape ? 1 : 0);
                String defaultJson = jsonObject.toString();
                EffectsNative.applyEffectParam(mEffectHandle, EFFECT_FACE_BEAUTY, true, defaultJson, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the first non-picture frame after allocateAndStart, when the frame size is known. It
     * sets up the framebuffer, drawer, readback buffers, detector frame, flip matrix and, if the
     * resource files were copied, the effect handle. The buffers are reallocated on every call, so
     * they match that first frame's size.
     */
    private void onFirstRender(final int width, final int height) {
        // The framebuffer and drawer survive until stopAndDeAllocate clears them; the 0 and null
        // checks avoid creating a second one.
        if (_frameBufferHandle == 0) {
            int[] frameBufferArr = new int[1];
            GLES20.glGenFramebuffers(1, frameBufferArr, 0);
            _frameBufferHandle = frameBufferArr[0];
        }

        if (mDrawer == null) {
            mDrawer = new e_2(VERTICES, TEXCOORD, false);
            mDrawer.f(width, height);
        }

        int rgblen = width * height * 4;
        buffer = ByteBuffer.allocate(rgblen);
        bufferData = new byte[buffer.capacity()];
        bufferYUV = new byte[width * height * 3 / 2];

        initEagle(width, height);

        Matrix.setIdentityM(effectMat4, 0);
        Matrix.scaleM(effectMat4, 0, 1, -1, 1);

        if (_isNEFilesLoadSucceed) {
            initIkcvEffect(width, height, _isEnableFaceReshape);
        } else {
            Log.e("xyz", "VideoFilterGLTex2D NE files is not copy to cache!");
        }

        glCheckError("VideoFilterGLTex2D::onFirstRender");

        Log.e("xyz", "VideoFilterGLTex2D::onFirstRender");
    }

    /**
     * Runs detection on mEagleFrame, whose data onProcessCallback sets just before the call.
     * Results stay in mEagleFaceProcessorInfo, where processIkcvEffects reads them. Returns null
     * when the model was never loaded.
     */
    private FaceInfo[] processEagle(final int width, final int height) {
        FaceInfo[] faceInfo = null;
        if (mIsLoadDetectResource) {
            mEagleFaceProcessor.process(mEagleFrame, mEagleFaceProcessorParams, mEagleFaceProcessorInfo);
            faceInfo = mEagleFaceProcessorInfo.get_multi_faces();
        }
        return faceInfo;
    }

    /**
     * Packs each detected face into a native frame-face record, hands it to the effect handle and
     * frees the record. It then pushes the beauty values if they changed and runs the effect on
     * the input texture, returning the texture id that EffectsNative.process gives back.
     */
    private int processIkcvEffects(int input, final int w, final int h) {
        // pass face data to NE
        long ts = System.currentTimeMillis();
        int frameFaceData = FrameFaceNative.newFrameFaceData(ts);
        if (mEagleFaceProcessorInfo != null) {
            FaceInfo faces[] = mEagleFaceProcessorInfo.get_multi_faces();
            if (faces != null) {
                for (int i = 0; i < faces.length; ++i) {
                    FaceInfo face = faces[i];
                    float[] allPts = new float[COUNT_DETECT_FACE_POINT * 2];
                    for (int j = 0; j < COUNT_DETECT_FACE_POINT; j++) {
                        // Point j sits at offsets 2j and 2j+1, e.g. 6 and 7 for j=3. Each
                        // coordinate is flipped against the frame size: with w=720, x=100 becomes
                        // 620, and with h=1280, y=200 becomes 1080.
                        int offSet = j * 2;
                        // 旋转180，做一下X Y的镜像
                        allPts[offSet] = w - face.face_pts_[offSet];
                        allPts[offSet + 1] = h - face.face_pts_[offSet + 1];
                    }

                    float pitch, yaw, roll;
                    // Angles are remapped: pitch is eulers_[2] minus 180, yaw is unchanged, and
                    // roll is negated plus 6. For example, eulers_ {10, 5, 180} gives pitch 0, yaw
                    // 5 and roll -4.
                    pitch = face.eulers_[2] - 180;
                    yaw = face.eulers_[1];
                    roll = -face.eulers_[0] + 6;

                    float eularsRot[] = new float[3];
                    eularsRot[0] = pitch;
                    eularsRot[1] = yaw;
                    eularsRot[2] = roll;
                    FrameFaceNative.addFace(frameFaceData, i, allPts, eularsRot, face.eye_distance_);
                }
            }
        }
        EffectsNative.updateFrameData(mEffectHandle, frameFaceData);

        // The record is released right after the update call and is not used again.
        FrameFaceNative.releaseFrameData(frameFaceData);
        // Beauty values are sent only when a setter changed them since the last send. The flag is
        // then cleared, even when building the JSON fails.
        if (mCurBeautyChanged) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("beauty_smooth", mCurSmooth);
                jsonObject.put("beauty_white", mCurWhiten);
                jsonObject.put("reshape_eyeenlarge", mCurLargeEye);
                jsonObject.put("reshape_facethin", mCurShrinkFace);
                jsonObject.put("reshape_cheek", mCurShrinkJaw);
                String defaultJson = jsonObject.toString();
                EffectsNative.applyEffectParam(mEffectHandle, EFFECT_FACE_BEAUTY, true, defaultJson, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCurBeautyChanged = false;
        }
        // The effect timestamp is the current time, not the frame's reference time.
        input = EffectsNative.process(mEffectHandle, input, effectMat4, System.currentTimeMillis());
        return input;
    }

    /**
     * Reads a texture back by attaching it to the shared framebuffer as color attachment 0 and
     * reading w*h RGBA pixels. It then detaches the texture and rebinds framebuffer 0 so later
     * drawing goes to the default target. It needs _frameBufferHandle from onFirstRender.
     */
    private void readPixels(int texId, ByteBuffer bb, int w, int h) {
        bb.clear();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, _frameBufferHandle);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId,
                0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Resets the position to 0 so the caller's get copies from the start.
        bb.clear();
    }

    @Override
    public void allocateAndStart(Client client) {
        Log.e("xyz", "allocateAndStart in tex2d");
        mClient = client;
        isFirstRender = true;

        // NE files handle
        String[] neFiles = {"face_reshape_eagle.model", "face_white.png"};
        if (!_isNEFilesLoadSucceed) {
            String destDirPath = SDKToolkit.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
            _isNEFilesLoadSucceed = IKCVAssetsHelper.copyResources(SDKToolkit.getApplicationContext(), neFiles,
                    destDirPath);
        }

        if (!mIsLoadDetectResource && mEagleFaceProcessor != null) {
            try {
                InputStream inputStream = SDKToolkit.getApplicationContext().getAssets()
                        .open("slim-320.face_alignment.bin");
                // available() is taken as the whole asset length; a length of 0 leaves
                // mIsLoadDetectResource false, so detection stays off.
                int lenght = inputStream.available();
                if (lenght > 0) {
                    byte[] buffer = new byte[lenght];
                    inputStream.read(buffer);
                    inputStream.close();

                    mEagleFaceProcessor.load_model_buffer(buffer);
                    // The flag is set only after load_model_buffer returns. An IOException while
                    // opening or reading leaves it false, so the next allocateAndStart tries
                    // again.
                    mIsLoadDetectResource = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turning beauty on or off also marks the values changed, so the next effects pass resends
     * them.
     */
    public void enableBeauty(final boolean en) {
        mEnBeauty = en;
        mCurBeautyChanged = true;
    }

    public void onInfoReport(final String s) {
        SDKToolkit.logCallback(s);
    }

    @Override
    public synchronized void onProcessCallback(int textureId, int width, int height, long referenceTimeMillis) {
        if (mIsSendPic) {
            // Loads the picture only when the path object differs from the last loaded one.
            if (mSendPicPath != null && mSendPicPath != mPreSendPicPath) {
                mPreSendPicPath = mSendPicPath;
                if (mDrawer == null) {
                    mDrawer = new e_2(VERTICES, TEXCOORD, false);
                    mDrawer.f(width, height);
                }
                // Index 0 of the result is stored as the texture id, and indices 1 and 2 are used
                // as the picture's width and height. A null result keeps the old texture and
                // matrix.
                int[] picWH = f_2.g(null, mSendPicPath, null);
                if (picWH != null) {
                    if (sendPicTexId != -1) {
                        f_2.b(sendPicTexId);
                    }
                    sendPicTexId = picWH[0];
                    Log.e("xyz", "pic w:" + picWH[1] + " h:" + picWH[2] + " tex w:" + width + " h:" + height);
                    Matrix.setIdentityM(mTexMatrix, 0);
                    Matrix.setIdentityM(mTexHLMatrix, 0);
                    // 注意图片宽高比问题 计算好大小和偏移
                    int W = picWH[2] * width / height;
                    if (W < picWH[1]) {// picture is right,bottom bigger
                        float disX = (picWH[1] - W) / 2.0f / picWH[1];
                        float scaleX = (float) (W * 1.0f / picWH[1]);
                        Log.e("xyz", "disX:" + disX + " scaleX:" + scaleX);
                        Matrix.scaleM(mTexMatrix, 0, scaleX, 1.0f, 0f);
                        Matrix.translateM(mTexMatrix, 0, disX, 0f, 0f);
                    } else if (W > picWH[1]) {// picture is top,left bigger,we cut it
                        float scale = (float) picWH[1] / W;
                        int height_ = (int) (picWH[2] / scale);
                        float disY = (height_ - picWH[2]) / 2.0f / height_;
                        Matrix.scaleM(mTexMatrix, 0, 1.0f, scale, 0f);
                        Matrix.translateM(mTexMatrix, 0, 0f, disY, 0f);
                    }
                }
                // The highlight picture is loaded only together with a new main picture, and its
                // matrix stays identity.
                if (mSendHLPicPath != null) {
                    int[] picHLWH = f_2.g(null, mSendHLPicPath, null);
                    if (picHLWH != null) {
                        if (sendHLPicTexId != -1) {
                            f_2.b(sendHLPicTexId);
                        }
                        sendHLPicTexId = picHLWH[0];
                        Log.e("xyz", "pic HL w:" + picHLWH[1] + " h:" + picHLWH[2] + " tex w:" + width + " h:" + height);
                    }
                }
            }

            if (mDrawer != null) {
                // The plain picture is drawn every frame. The highlight replaces it only when a
                // live room is set, publishing audio isn't muted and the last polled sound level
                // exceeds 10.0.
                textureId = mDrawer.d(sendPicTexId, mTexMatrix, 0, width, height, 0);
                if (mCurZegoLiveRoom != null && !isPublishAudioMute && mCurAudioLevel > 10.0) {
                    // 检测到声音
                    if (mIsFourVideo) {
                        // A highlight texture that was never loaded (-1) keeps the plain picture.
                        if (sendHLPicTexId != -1) {
                            textureId = mDrawer.d(sendHLPicTexId, mTexHLMatrix, 0, width, height, 0);
                        }
                    } else if (sendHLPicTexId != -1) {
                        textureId = mDrawer.d(sendHLPicTexId, mTexHLMatrix, 0, width, height, 0);
                    }

                }
            }

            // Source factor one and destination factor one minus source alpha suits colors already
            // multiplied by alpha.
            GLES20.glEnable(GLES20.GL_BLEND);
            // 指定alpha混合模式
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
            // Setup runs here rather than in allocateAndStart so it uses this frame's width and
            // height; picture frames never trigger it.
            if (isFirstRender) {
                onFirstRender(width, height);
                isFirstRender = false;
            }

            boolean processBeauty = false;
            // Beauty runs when it is enabled or when any smooth, whiten or reshape value is
            // nonzero, so setting a value alone turns it on.
            if (mEnBeauty || mCurSmooth != 0 || mCurWhiten != 0 || mCurLargeEye != 0 || mCurShrinkFace != 0
                    || mCurShrinkJaw != 0) {
                processBeauty = true;
            }
            if (processBeauty) {
                // render to bytebuffer
                readPixels(textureId, buffer, width, height);
                // get byte data from buffer
                buffer.get(bufferData, 0, bufferData.length);
                //  convert argb data to yuv data
                YUVTools.ARGBToYUV420(bufferData, bufferYUV, width, height);

                // Detection runs only with reshape enabled; it reads the YUV converted from this
                // frame, and the effect step then uses its face results.
                if (_isEnableFaceReshape && bufferYUV != null) {
                    // detect face
                    if (mEagleFrame != null) {
                        mEagleFrame.setFrameData(bufferYUV);
                        processEagle(width, height);
                    }
                }

                // Without an effect handle the frame is still read back and detected, but only the
                // drawer pass below changes the texture id.
                if (mEffectHandle != -1) {
                    textureId = processIkcvEffects(textureId, width, height);
                }

                if (mDrawer != null) {
                    // Draws through the identity display matrix; the id returned here is what the
                    // client receives.
                    textureId = mDrawer.d(textureId, mTexDisplayMatrix, 0, width, height, 0);
                    glCheckError("drawToTex");
                }
            }
        }
        // Hands the frame on with its original reference time.
        mClient.onProcessCallback(textureId, width, height, referenceTimeMillis);
    }

    /**
     * These three listener callbacks only forward to the interface's default implementations.
     */
    public void onTriggered(final String s) {
        IKCVEffectsListener.DefaultImpls.onTriggered(this, s);
    }

    public void onEffectPlayEnd(final String s) {
        IKCVEffectsListener.DefaultImpls.onEffectPlayEnd(this, s);
    }

    public void onGamePlay(final String s) {
        IKCVEffectsListener.DefaultImpls.onGamePlay(this, s);
    }

    /**
     * skin is only logged; smooth and whiten are stored and flagged for the next effects pass.
     */
    public void setBeautyParams(float skin, float smooth, float whiten) {
        Log.e("xyz", "setBeautyParams:skin" + skin + ",smooth=" + smooth + ",whiten=" + whiten);
        mCurSmooth = smooth;
        mCurWhiten = whiten;
        mCurBeautyChanged = true;
    }

    /**
     * All three values are stored and sent together as reshape keys in the next effects pass.
     */
    public void setFaceParams(float largeEye, float shrinkFace, float shrinkJaw) {
        Log.e("xyz", "setFaceParams:largeEye" + largeEye + ",ShrinkFace=" + shrinkFace + ",ShrinkJaw=" + shrinkJaw);
        mCurLargeEye = largeEye;
        mCurShrinkFace = shrinkFace;
        mCurShrinkJaw = shrinkJaw;
        mCurBeautyChanged = true;
    }

    /**
     * Read only in the picture branch when choosing the highlight picture.
     */
    public void setFourVideo(boolean isFour) {
        Log.e("xyz", "setFourVideo isFour=" + isFour);
        mIsFourVideo = isFour;
    }

    /**
     * While true, sound never switches the picture to the highlight.
     */
    public void setIsPublishAudioMute(boolean isMute) {
        isPublishAudioMute = isMute;
    }

    /**
     * New paths take effect on the next frame, and only if the main path object changed. The first
     * call also starts the sound-level polling task, which runs until stopAndDeAllocate clears
     * needRefreshAudioLevel; later calls don't start another.
     */
    public void setSendPic(boolean enable, String picPath, String hlPicPath) {
        Log.e("xyz", "VideoFilterGlTexture2dDemo setSendPic isSend=" + enable);
        mSendPicPath = picPath;
        mIsSendPic = enable;
        mSendHLPicPath = hlPicPath;

        // 开启音频线程
        if (!needRefreshAudioLevel) {
            needRefreshAudioLevel = true;
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    while (needRefreshAudioLevel) {
                        // Copied to a local so a concurrent setZegoLiveRoom(null) cannot null it
                        // between the check and the call.
                        ZegoLiveRoom liveRoom = mCurZegoLiveRoom;
                        if (liveRoom != null) {
                            mCurAudioLevel = liveRoom.getCaptureSoundLevel();
                        }
                        try {
                            // Polls about three times a second; an interrupt is logged and the
                            // loop keeps running.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("xyz", "a level thread out");
                }
            });
        }
    }

    /**
     * Read by the polling task for the sound level, and by the picture branch as a precondition
     * for the highlight.
     */
    public void setZegoLiveRoom(ZegoLiveRoom liveRoom) {
        mCurZegoLiveRoom = liveRoom;
    }

    @Override
    public void stopAndDeAllocate() {
        needRefreshAudioLevel = false;
        Log.e("xyz", "stopAndDeAllocate in tex2d");

        if (mEffectHandle != -1) {
            EffectsNative.uninit(mEffectHandle);
            mEffectHandle = -1;
        }

        if (_frameBufferHandle != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] {_frameBufferHandle}, 0);
            _frameBufferHandle = 0;
        }

        if (mDrawer != null) {
            mDrawer.h();
            mDrawer = null;
        }

        if (sendPicTexId != -1) {
            f_2.b(sendPicTexId);
            sendPicTexId = -1;
        }

        if (sendHLPicTexId != -1) {
            f_2.b(sendHLPicTexId);
            sendHLPicTexId = -1;
        }
        glCheckError("stopAndDeAllocate");
        mClient.destroy();
        mClient = null;
        mPreSendPicPath = null;
    }
}
