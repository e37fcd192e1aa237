/*
 * Static app and platform facts for reports: the version code and name from PackageManager, the
 * API level, the fixed SDK version string, and a Throwable's stack trace as text.
 */
package com.jl.common.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Util {

    private static final String SDK_VERSION = "1.0";

    private Util() {
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace also prints the causes, so the text holds the whole cause chain.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Returns 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getCurrentAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup becomes null, which the version getters turn into 0 and "".
            return null;
        }
    }
}
