/*
 * Each lookup goes through Resources.getIdentifier with the app's own package name, so names
 * resolve against the resources merged into the host app. An unknown name gives id 0.
 */
package com.jl.common.tools;

import android.content.Context;

/** Looks resources up by name, as the SDK ships no R class of its own. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    private static int idOf(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringIdByName(Context context, String name) {
        return idOf(context, name, "string");
    }

    public static String getStringByName(Context context, String name) {
        int id = getStringIdByName(context, name);
        // A missing string returns the name itself and does not throw, so an absent "btn_ok" comes
        // back as "btn_ok".
        return id == 0 ? name : context.getString(id);
    }

    public static int getStyleIdByName(Context context, String name) {
        return idOf(context, name, "style");
    }

    public static int getColorIdByName(Context context, String name) {
        return idOf(context, name, "color");
    }

    public static int getLayoutIdByName(Context context, String name) {
        return idOf(context, name, "layout");
    }

    public static int getViewIdByName(Context context, String name) {
        return idOf(context, name, "id");
    }
}
