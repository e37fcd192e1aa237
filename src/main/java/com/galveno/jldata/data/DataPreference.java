/*
 * Persists the SDK's identity values (token, user id, gid, account), two timestamps and an event
 * flag in one app-private SharedPreferences file, through static read/save pairs. Each call opens
 * the file by name; reads return a default when a key is absent, and writes go through apply().
 * saveUserId and saveActive also stamp a time from TimeUtils.getLongServerTimeInSeconds(), which
 * readRegTime and readActiveTime return later.
 */
package com.galveno.jldata.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jl.common.tools.TimeUtils;

public final class DataPreference {

    /**
     * Name of the one preferences file behind every method here, opened each time with
     * MODE_PRIVATE; the other constants are keys inside it.
     */
    public static final String DATA_SP = "jl_data_sp";
    public static final String TOKEN_SP = "data_token";
    public static final String USER_ID_SP = "data_user_id";
    public static final String GID_SP = "data_gid";
    public static final String ACCOUNT_SP = "data_account";
    /**
     * The two time keys hold longs and are written only by saveUserId (register) and saveActive
     * (active).
     */
    public static final String LAST_REG_SP = "last_register_report";
    public static final String LAST_ACT_SP = "last_active_report";
    public static final String EVENT_FLAG_SP = "is_event";

    /**
     * Returns "" rather than null when no token was saved, so callers test for emptiness.
     */
    public static String readToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE);
        return sp.getString(TOKEN_SP, "");
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN_SP, token);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // readToken right after sees the new token, but a write error is never reported.
        editor.apply();
    }

    public static String readUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE);
        return sp.getString(USER_ID_SP, "");
    }

    public static void saveUserId(Context context, String uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE).edit();
        editor.putString(USER_ID_SP, uid);
        // The register time is stamped in the same edit as the user id, so both become visible
        // together; each saveUserId call moves it forward.
        editor.putLong(LAST_REG_SP, TimeUtils.getLongServerTimeInSeconds());
        editor.apply();
    }

    /**
     * Two separate edits: the token is applied before the user id and register time.
     */
    public static void saveUserData(Context context, String token, String uid) {
        saveToken(context, token);
        saveUserId(context, uid);
    }

    public static String readGid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE);
        return sp.getString(GID_SP, "");
    }

    public static void saveGid(Context context, String gid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE).edit();
        editor.putString(GID_SP, gid);
        editor.apply();
    }

    public static String readAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE);
        return sp.getString(ACCOUNT_SP, "");
    }

    public static void saveAccount(Context context, String account) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE).edit();
        editor.putString(ACCOUNT_SP, account);
        editor.apply();
    }

    public static long readRegTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE);
        // Gives 0 until saveUserId has run at least once.
        return sp.getLong(LAST_REG_SP, 0);
    }

    public static long readActiveTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE);
        return sp.getLong(LAST_ACT_SP, 0);
    }

    public static void saveActive(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_ACT_SP, TimeUtils.getLongServerTimeInSeconds());
        editor.apply();
    }

    public static boolean readEventFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE);
        // Defaults to true, so the flag counts as on until saveEventFlag(context, false) is
        // stored.
        return sp.getBoolean(EVENT_FLAG_SP, true);
    }

    public static void saveEventFlag(Context context, boolean isEvent) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA_SP, Context.MODE_PRIVATE).edit();
        editor.putBoolean(EVENT_FLAG_SP, isEvent);
        editor.apply();
    }
}
