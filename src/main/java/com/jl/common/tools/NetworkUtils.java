/*
 * Every public request ends in execute, which blocks the calling thread on a shared client with
 * 15-second connect and read timeouts. The Async variants only move that call onto a cached thread
 * pool. Callbacks therefore run on whichever thread made the request. getNetworkType is a separate
 * synchronous connectivity lookup.
 */
package com.jl.common.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.jl.common.interfaces.NetworkCallback;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP transport over OkHttp. Sync calls return whether the server answered 2xx.
 * {@code scheduled} marks a replay by NetworkSchedule, whose failures are not reported again;
 * {@code background} queues a transport failure in NetworkSchedule for retry instead of reporting it.
 */
public final class NetworkUtils {

    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService async = Executors.newCachedThreadPool();

    private NetworkUtils() {
    }

    public static boolean get(String url, String params, NetworkCallback callback) {
        return get(url, params, callback, false, false);
    }

    /**
     * params is a ready query string. It goes after ?, or after & if the URL already has a query,
     * so a/b?x=1 with y=2 gives a/b?x=1&y=2.
     */
    public static boolean get(String url, String params, NetworkCallback callback, boolean scheduled, boolean background) {
        String full = TextUtils.isEmpty(params) ? url : url + (url.contains("?") ? "&" : "?") + params;
        return execute(new Request.Builder().url(full).get().build(), params, "GET", callback, scheduled, background);
    }

    public static void getAsync(final String url, final String params, final NetworkCallback callback, final boolean background) {
        // The boolean result is dropped, so the callback is the only way the outcome reaches the
        // caller.
        async.execute(() -> get(url, params, callback, false, background));
    }

    public static boolean post(String url, String params, NetworkCallback callback) {
        return post(url, params, callback, false, false);
    }

    public static boolean post(String url, String params, NetworkCallback callback, boolean scheduled, boolean background) {
        // A null params is sent as an empty form body.
        RequestBody body = RequestBody.create(params == null ? "" : params, FORM);
        return execute(new Request.Builder().url(url).post(body).build(), params, "POST", callback, scheduled, background);
    }

    public static void postAsync(final String url, final String params, final NetworkCallback callback, final boolean background) {
        async.execute(() -> post(url, params, callback, false, background));
    }

    private static boolean execute(Request request, String params, String method, NetworkCallback callback,
                                   boolean scheduled, boolean background) {
        String url = request.url().toString();
        try (Response response = client.newCall(request).execute()) {
            // The body is read whatever the status, but it is passed on only on success.
            byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
            // isSuccessful covers codes 200 to 299. Any other code is logged and reported with its
            // code and status message.
            if (response.isSuccessful()) {
                if (callback != null) {
                    callback.onSuccess(response.code(), body);
                }
                return true;
            }
            Logger.error(Logger.ERR_TAG, "Request %s failed with http code %d", url, response.code());
            // An HTTP error response is not handed to NetworkSchedule even when background is set.
            // Only an IOException is.
            if (callback != null && !scheduled) {
                callback.onFailure(response.code(), response.message());
            }
            return false;
        } catch (IOException e) {
            Logger.warning(Logger.ERR_TAG, "Request %s failed: %s", url, e.toString());
            // A replay neither queues itself again nor reports. In the foreground the callback
            // gets code -1 and the exception text.
            if (background && !scheduled) {
                NetworkSchedule.add(url, params, method, callback);
            } else if (callback != null && !scheduled) {
                callback.onFailure(-1, e.toString());
            }
            return false;
        }
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing active network, or one not yet connected, is reported as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile returns the subtype name, such as LTE, or "mobile" when the system gives
            // none. Other network types return their type name.
            return TextUtils.isEmpty(info.getSubtypeName()) ? "mobile" : info.getSubtypeName();
        }
        return info.getTypeName();
    }
}
