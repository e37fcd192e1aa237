/*
 * Holds one lazily created wrapper per live type, audio-only or audio/video. Each is created with
 * double-checked locking on its class, right after the Zego SDK context is set up. globalInit
 * registers the application context and a log directory with ZegoLiveRoom. releaseInstance
 * releases and clears both wrappers, so the next request creates fresh ones.
 */
package com.quavatro.meelivevideo.zego;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.io.File;

public class ZegoFactory {
    /**
     * Negative values passed to getZegoWrapper; any other value returns null.
     */
    public final static int AUDIO_LIVE = -100;
    public final static int AV_LIVE = -200;

    /**
     * Volatile so the unlocked first read in getZegoWrapper sees a fully built instance.
     */
    public static volatile AudioLiveImpl mAudioLiveInstance;
    public static volatile AVLiveImpl mAVLiveInstance;

    public static IZegoSaber getZegoWrapper(int liveType) {
        BaseLiveImpl instance = null;

        switch (liveType) {
            case AUDIO_LIVE:
                instance = mAudioLiveInstance;
                if (instance == null) {
                    synchronized (AudioLiveImpl.class) {
                        if (mAudioLiveInstance == null) {
                            // The SDK context is set again before each wrapper is created, so
                            // creating both types calls globalInit twice.
                            globalInit(SDKToolkit.getApplicationContext());
                            mAudioLiveInstance = new AudioLiveImpl();
                        }
                        instance = mAudioLiveInstance;
                    }
                }
                break;
            case AV_LIVE:
                instance = mAVLiveInstance;
                if (instance == null) {
                    synchronized (AVLiveImpl.class) {
                        if (mAVLiveInstance == null) {
                            globalInit(SDKToolkit.getApplicationContext());
                            mAVLiveInstance = new AVLiveImpl();
                        }
                        instance = mAVLiveInstance;
                    }
                }
                break;
        }

        return instance;
    }

    public static void globalInit(final Context context) {
        Log.e("xyz", "globalInit,context=" + context);

        int err = ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContext() {

            @Override
            public String getSoFullPath() {
                return null;
            }

            @Override
            public String getLogPath() {
                // The log path is the app-specific external dir plus inkesdk when storage is
                // mounted and that dir exists; otherwise it is the internal files dir plus
                // inkesdk. It is null only when context is null.
                if (context == null){
                    Log.e("xyz","getLogPath context is null!");
                    return null;
                }
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File sdcardFile = context.getExternalFilesDir(null);
                    if (sdcardFile != null) {
                        return sdcardFile.getAbsolutePath() + File.separator + "inkesdk";
                    }
                    return context.getFilesDir().getAbsolutePath() + File.separator + "inkesdk";
                }
                return context.getFilesDir().getAbsolutePath() + File.separator + "inkesdk";
            }

            @Override
            public Application getAppContext() {
                // The context must be an Activity or an Application; any other Context type makes
                // this cast throw ClassCastException.
                return context instanceof Activity ? ((Activity) context).getApplication() : (Application) context;
            }

        });

        // Only positive codes are logged; nothing is thrown.
        if (err > 0) {
            Log.e("xyz", " ZegoLiveRoom.setSDKContext fail errorcode=" + err);
        }
    }

    public static void releaseInstance() {
        // Takes the same class locks as getZegoWrapper, so a release cannot interleave with
        // creation of the same type.
        synchronized (AudioLiveImpl.class) {
            if (mAudioLiveInstance != null) {
                mAudioLiveInstance.release();
                mAudioLiveInstance = null;
            }
        }

        synchronized (AVLiveImpl.class) {
            if (mAVLiveInstance != null) {
                mAVLiveInstance.release();
                mAVLiveInstance = null;
            }
        }
    }
}
