/*
 * Sends GET and POST requests through NetworkUtils, building the parameter string from a
 * RequestTools and wrapping the caller's RequestCallback in a NetworkCallback. A response counts
 * as success only when its JSON "code" is 1000. Its "data" field is then AES-decrypted (the
 * default) or parsed as is, and passed to success. Every other outcome reaches fail with an
 * ErrorMessage. The async variants log an "api_call" event before sending. The synchronous
 * variants return NetworkUtils' boolean and log no "api_call".
 */
package com.jl.common.request;

import android.content.Context;
import android.text.TextUtils;

import com.jl.common.consent.ToolsConsent;
import com.jl.common.encrypt.EncryptApi;
import com.jl.common.event.EventsApi;
import com.jl.common.interfaces.NetworkCallback;
import com.jl.common.proxy.ErrorMessage;
import com.jl.common.proxy.Pair;
import com.jl.common.tools.Logger;
import com.jl.common.tools.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestApi {

  /**
   * Defaults isEncrypted to true, so the response's data field is decrypted before it is parsed.
   */
  public static boolean get(Context context, String domain, RequestTools tools, RequestCallback callback) {
    return get(context, domain, tools, callback, true);
  }

  public static boolean get(
      Context context,
      String domain,
      RequestTools tools,
      RequestCallback callback,
      boolean isEncrypted) {
    // A null tools sends null parameters instead of an encrypted, signed string.
    return NetworkUtils.get(
        domain,
        tools == null ? null : tools.toGetParam(context),
        getRequestCallback(context, domain, callback, isEncrypted));
  }

  public static void getAsync(
      Context context, String domain, RequestTools tools, RequestCallback callback) {
    getAsync(context, domain, tools, callback, true);
  }

  public static void getAsync(
      Context context,
      String domain,
      RequestTools tools,
      RequestCallback callback,
      boolean isEncrypted) {
    // Defaults background to false.
    getAsync(context, domain, tools, callback, isEncrypted, false);
  }

  public static void getAsync(
      Context context,
      String domain,
      RequestTools tools,
      RequestCallback callback,
      boolean isEncrypted,
      boolean background) {
    EventsApi.log("api_call", new Pair("url", domain));
    NetworkUtils.getAsync(
        domain,
        tools == null ? null : tools.toGetParam(context),
        getRequestCallback(context, domain, callback, isEncrypted),
        background);
  }

  public static boolean post(Context context, String domain, RequestTools tools, RequestCallback callback) {

    return post(context, domain, tools, callback, true);
  }

  public static boolean post(
      Context context,
      String domain,
      RequestTools tools,
      RequestCallback callback,
      boolean isEncrypted) {

    // POST differs from GET only in using toPostParam. The base RequestTools makes both produce
    // the same string.
    return NetworkUtils.post(
        domain,
        tools == null ? null : tools.toPostParam(context),
        getRequestCallback(context, domain, callback, isEncrypted));
  }

  public static void postAsync(
      Context context, String domain, RequestTools tools, RequestCallback callback) {
    postAsync(context, domain, tools, callback, true);
  }

  public static void postAsync(
      Context context,
      String domain,
      RequestTools tools,
      RequestCallback callback,
      boolean isEncrypted) {
    postAsync(context, domain, tools, callback, isEncrypted, false);
  }

  public static void postAsync(
      Context context,
      String domain,
      RequestTools tools,
      RequestCallback callback,
      boolean isEncrypted,
      boolean background) {
    EventsApi.log("api_call", new Pair("url", domain));
    NetworkUtils.postAsync(
        domain,
        tools == null ? null : tools.toPostParam(context),
        getRequestCallback(context, domain, callback, isEncrypted),
        background);
  }

  /**
   * The returned callback captures context, domain and callback. All result routing goes through
   * fail and success, so the api_fail and api_suc events are logged before the caller is notified.
   */
  public static NetworkCallback getRequestCallback(
      final Context context,
      final String domain,
      final RequestCallback callback,
      boolean isEncrypted) {

    return new NetworkCallback() {

      @Override
      public void onFailure(int code, String errorMsg) {
        // A transport-level failure keeps the network layer's code and message as a plain,
        // non-store ErrorMessage.
        RequestApi.fail(new ErrorMessage(code, errorMsg), domain, callback);
      }

      @Override
      public void onSuccess(final int code, byte[] data) {
        String resData = new String(data, ToolsConsent.UTF_8);
        try {
          JSONObject json = new JSONObject(resData);
          // optInt yields 0 when "code" is missing or not numeric, so such a body takes the
          // failure branch with code 0.
          int innerCode = json.optInt("code");
          // 1000 is the server's success code
          if (innerCode != 1000) {
            // The ErrorMessage carries the server's inner code and "msg" rather than the transport
            // code. For example, {"code":2001,"msg":"bad"} fails with 2001 and "bad".
            RequestApi.fail(
                new ErrorMessage(innerCode, json.optString("msg")), domain, callback);
          } else {
            JSONObject reqData;
            if (isEncrypted) {
              String encryptedData = json.optString("data");
              String decode = EncryptApi.aesDecrypt(context, encryptedData);
              // An empty decryption result becomes a success with an empty JSONObject rather than
              // a failure.
              if (TextUtils.isEmpty(decode)) {
                RequestApi.success(new JSONObject(), domain, callback);
              } else {
                reqData = new JSONObject(decode);
                RequestApi.success(reqData, domain, callback);
              }
            } else {
              // A missing "data" gives "", which JSONObject cannot parse, so the case lands in the
              // catch below.
              reqData = new JSONObject(json.optString("data"));
              RequestApi.success(reqData, domain, callback);
            }
          }
        } catch (JSONException jsonException) {
          // Any JSONException ends here: an outer body that is not JSON, or decrypted or plain
          // data that is not a JSON object.
          Logger.error(
              "JL_SDK_EXCEPTION", "Request api %s respond is not Json", domain, jsonException);
          // Reports the transport code passed to onSuccess, not the inner one, together with the
          // parser's message.
          RequestApi.fail(new ErrorMessage(code, jsonException.getMessage()), domain, callback);
        }
      }
    };
  }

  public static void fail(final ErrorMessage error, final String domain, final RequestCallback callback) {
    // Calls error.toString(), so error must be non-null.
    EventsApi.log(
        "api_fail",
        new Pair("url", domain),
        new Pair("error", error.toString()));
    // A null callback is allowed: the event is still logged and the result is dropped.
    if (callback != null) {
      callback.onFailure(error);
    }
  }

  public static void success(
      final JSONObject data, final String domain, final RequestCallback callback) {
    EventsApi.log("api_suc", new Pair("url", domain));
    if (callback != null) {
      callback.onSuccess(data);
    }
  }
}
