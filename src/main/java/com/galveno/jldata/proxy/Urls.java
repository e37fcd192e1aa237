/*
 * Holds the SDK's endpoint URLs as mutable static strings. The *_URL defaults are built from the
 * hosts once, at class initialisation; EVENT, EXCEPTION, THIRD_LOGIN, TRANSFER_ORDER and
 * REAL_REGISTER start equal to them. read loads saved overrides, update replaces them from an
 * ActiveRespond, and save stores four of them. PAY_UPLOAD, ACTIVE and ACTIVE_UPLOAD are never
 * reassigned here.
 */
package com.galveno.jldata.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galveno.jldata.server.ActiveRespond;
import com.jl.common.event.EventsApi;

/**
 * 请求地址
 */
public final class Urls {

    /**
     * The attribution hosts: the setting {@code jl.host} (a base URL, a system property) when it
     * is given, else the SDK's own. The endpoint strings below are built once when the class is
     * initialised, so reassigning DOMAIN later does not change them.
     */
    public static String DOMAIN = System.getProperty("jl.host", "https://super-api.sdk-host.example");
    /**
     * Reads the same property as DOMAIN, so when jl.host is set the event and API hosts are one
     * base.
     */
    public static String DOMAIN_LOG = System.getProperty("jl.host", "https://event.sdk-host.example");

    public static String EVENT_URL = DOMAIN_LOG + "/v1/log/event";
    /**
     * The same path as EVENT_URL, so the default exception and event endpoints are one string.
     */
    public static String EXCEPTION_URL = DOMAIN_LOG + "/v1/log/event";
    public static String THIRD_LOGIN_URL = DOMAIN + "/v1/login/third_part_login";
    public static String TRANSFER_ORDER_URL = DOMAIN + "/v1/transfer/order";
    public static String REAL_REGISTER_URL = DOMAIN + "/v1/login/real_reg";

    /**
     * The literal path segment channelName is not replaced anywhere in this class.
     */
    public static String PAY_UPLOAD = DOMAIN + "/v1/channel/channelName/payCallbackCheck";
    public static String ACTIVE = DOMAIN + "/v1/active/sdk_active";
    public static String ACTIVE_UPLOAD = DOMAIN + "/v1/channel/channelName/activeCallback";

    /**
     * The working values callers use; they differ from the *_URL defaults only after read or
     * update.
     */
    public static String EVENT = EVENT_URL;
    public static String EXCEPTION = EXCEPTION_URL;
    public static String THIRD_LOGIN = THIRD_LOGIN_URL;
    public static String TRANSFER_ORDER = TRANSFER_ORDER_URL;
    public static String REAL_REGISTER = REAL_REGISTER_URL;

    /**
     * A preferences file separate from DataPreference's, holding one saved URL per key below.
     */
    public static String SP_URLS = "jl_data_urls";
    public static String SP_EVENT = "jl_data_url_event";
    public static String SP_EXCEPTION = "jl_data_exception";
    public static String SP_THIRD_LOGIN = "jl_data_third_login";
    public static String SP_TRANSFER_ORDER = "jl_data_transfer_order";

    /**
     * A saved value wins over the default for each key. REAL_REGISTER is neither saved nor read,
     * so after a restart it is the default until update runs. EventsApi is not told of the loaded
     * values here.
     */
    public static void read(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_URLS, Context.MODE_PRIVATE);
        EVENT = sp.getString(SP_EVENT, EVENT_URL);
        EXCEPTION = sp.getString(SP_EXCEPTION, EXCEPTION_URL);
        THIRD_LOGIN = sp.getString(SP_THIRD_LOGIN, THIRD_LOGIN_URL);
        TRANSFER_ORDER = sp.getString(SP_TRANSFER_ORDER, TRANSFER_ORDER_URL);
    }

    public static void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_URLS, Context.MODE_PRIVATE).edit();
        editor.putString(SP_EVENT, EVENT);
        editor.putString(SP_EXCEPTION, EXCEPTION);
        editor.putString(SP_THIRD_LOGIN, THIRD_LOGIN);
        editor.putString(SP_TRANSFER_ORDER, TRANSFER_ORDER);
        // Writes the current four values in one asynchronous edit; calling it after update keeps
        // the server-given URLs for the next read.
        editor.apply();
    }

    /**
     * An empty or null field resets that URL to its default instead of keeping the previous one:
     * apiEvent "" after read loaded a saved event URL gives EVENT_URL again. respond must not be
     * null, since its fields are read directly.
     */
    public static void update(ActiveRespond respond) {

        if (!TextUtils.isEmpty(respond.apiEvent)) {
            EVENT = respond.apiEvent;
        } else {
            EVENT = EVENT_URL;
        }
        // Set after EVENT is chosen so EventsApi gets the same value; only the event and exception
        // URLs are passed on.
        EventsApi.setEventUrl(EVENT);

        if (!TextUtils.isEmpty(respond.apiException)) {
            EXCEPTION = respond.apiException;
        } else {
            EXCEPTION = EXCEPTION_URL;
        }
        EventsApi.setExceptionUrl(EXCEPTION);

        if (!TextUtils.isEmpty(respond.apiThirdLogin)) {
            THIRD_LOGIN = respond.apiThirdLogin;
        } else {
            THIRD_LOGIN = THIRD_LOGIN_URL;
        }

        if (!TextUtils.isEmpty(respond.apiTransferOrder)) {
            TRANSFER_ORDER = respond.apiTransferOrder;
        } else {
            TRANSFER_ORDER = TRANSFER_ORDER_URL;
        }

        if (!TextUtils.isEmpty(respond.realRegister)) {
            REAL_REGISTER = respond.realRegister;
        } else {
            REAL_REGISTER = REAL_REGISTER_URL;
        }
    }

}
