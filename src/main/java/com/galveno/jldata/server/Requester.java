/*
 * Sends the SDK's reports to the server asynchronously: activation, third-party login or
 * registration, valid registration, purchase, and the purchase control that follows a purchase.
 * Third-party login stores the returned token in the static field and in DataPreference. The
 * registration and purchase reports read the field first and fall back to the stored copy, so they
 * do nothing until a login has succeeded at least once. A successful purchase report chains into
 * purchaseControl, which decides through the MethodPasser when the caller is told about the
 * payment and with what amount.
 */
package com.galveno.jldata.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galveno.jlcore.callback.MethodPasser;
import com.galveno.jldata.data.DataPreference;
import com.galveno.jldata.proxy.AccountGenerator;
import com.galveno.jldata.proxy.Urls;
import com.jl.common.event.EventsApi;
import com.jl.common.proxy.ErrorMessage;
import com.jl.common.proxy.Pair;
import com.jl.common.request.RequestApi;
import com.jl.common.request.RequestCallback;
import com.jl.common.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器发起请求
 */
public final class Requester {
    /**
     * 打印日志使用的tag
     */
    public static final String TAG = "DATA_JL";
    /**
     * 实名注册及充值上报的token
     */
    public static String token;

    /**
     * @param context 上下文
     */
    public static void active(final Context context) {
        Logger.info("DATA_JL", "开始进行激活上报");
        // On success the returned endpoints replace those in Urls and are saved, so later reports
        // post to them. The event flag both switches EventsApi now and is saved through
        // DataPreference.
        RequestApi.postAsync(context, Urls.ACTIVE, new ActiveRequest(context), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                final ActiveRespond obj = new ActiveRespond(json);
                Urls.update(obj);
                Urls.save(context);
                EventsApi.setEnable(obj.isEvent);
                DataPreference.saveEventFlag(context, obj.isEvent);
                Logger.info(TAG, "激活上报成功");
            }

            @Override
            public void onFailure(ErrorMessage error) {
                Logger.error(TAG, "激活上报失败, 原因: %s", error.toString());
            }
        }, true, true);
    }

    /**
     * @param context 上下文
     */
    public static void complete(final Context context, final MethodPasser passer) {
        Logger.info(TAG, "开始有效注册上报");
        // The in-memory token is preferred and an empty one falls back to the copy saved by
        // thirdLogin. If both are empty the report is skipped and passer is never called.
        String usedToken = token;
        if (TextUtils.isEmpty(usedToken)) {
            usedToken = DataPreference.readToken(context);
        }
        if (TextUtils.isEmpty(usedToken)) {
            Logger.info(TAG, "有效注册上报失败，原因：尚未调起过登录接口");
            return;
        }
        final String finalUsedToken = usedToken;
        RequestApi.postAsync(context, Urls.REAL_REGISTER, new CompleteRequest(context, finalUsedToken), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Logger.info(TAG, "有效注册上报成功");
                Logger.info("JL_SDK", "Real register request success, json: %s", json.toString());
                final CompleteRespond obj = new CompleteRespond(json);
                // passer gets the saved user id only when the server marks this as the first
                // registration. On any other reply, or on failure, it is not called.
                if (obj.isReal) {
                    passer.onPass(DataPreference.readUserId(context));
                }
            }

            @Override
            public void onFailure(ErrorMessage error) {
                Logger.info(TAG, "有效注册上报失败, 原因: %s", error.toString());
            }
        }, true, true);
    }

    /**
     * @param amount 支付数量
     * @param context 上下文
     */
    public static void purchase(final Context context,
                                final int amount,
                                final String orderId,
                                final String productId,
                                final String productName,
                                final MethodPasser reporter,
                                final String reportUrl) {
        Logger.info("DATA_JL", "开始进行支付上报");
        // The token lookup is the same as in complete, but a missing token is also recorded as an
        // api_fail event carrying the transfer-order URL, and reporter is not called.
        String usedToken = token;
        if (TextUtils.isEmpty(usedToken)) {
            usedToken = DataPreference.readToken(context);
        }
        if (TextUtils.isEmpty(usedToken)) {
            Logger.info(TAG, "尚未获得登录信息，且从未登录过，支付上报失败");
            final Pair p1 = new Pair("url", Urls.TRANSFER_ORDER), p2 = new Pair("error", "No token");
            EventsApi.log("api_fail", p1, p2);
            return;
        }
        RequestApi.postAsync(context, Urls.TRANSFER_ORDER, new TransferOrderRequest(
                context,
                usedToken,
                orderId,
                amount,
                productId,
                productName
        ), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.info("DATA_JL", "支付上报成功");
                // purchaseControl starts only after the order transfer succeeds, with 6 retries.
                // If the transfer fails, reporter is never called.
                purchaseControl(context, reportUrl, true, orderId, amount, reporter, 6);
            }

            @Override
            public void onFailure(ErrorMessage error) {
                Logger.error(TAG, "支付上报失败, 原因: %s", error.toString());
            }

        }, true, true);
    }

    /**
     * Posts the purchase-control request to url and decides how reporter hears about the payment.
     * An empty url returns without calling reporter. An empty saved account, or a final failure,
     * calls it with the original amount and 1. Otherwise the server's reply decides.
     */
    @SuppressWarnings("SameParameterValue")
    public static void purchaseControl(final Context context,
                                       final String url,
                                       final boolean isSuccess,
                                       final String orderId,
                                       final int amount,
                                       final MethodPasser reporter,
                                       final int retry) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String account = DataPreference.readAccount(context);
        if (TextUtils.isEmpty(account)) {
            Logger.error("JL_SDK_ERROR", "This should not happen, saved account is empty but purchase happen", new Throwable());
            reporter.onPass(amount, 1);
            return;
        }
        RequestApi.postAsync(context, url, new PayUploadControlRequest(context, isSuccess, amount, account, orderId), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.info("JINTERNAL", "Upload Purchase Control Success:%s", jsonObject.toString());
                try {
                    // A missing or non-integer key throws JSONException, which is only logged, so
                    // reporter is not called. It is also skipped when is_callback is anything but
                    // 1.
                    final int isCallback = jsonObject.getInt("is_callback");
                    final int money = jsonObject.getInt("dmoney");
                    final int resultSuccess = jsonObject.getInt("is_success");
                    if (isCallback == 1) {
                        reporter.onPass(money, resultSuccess);
                    }
                } catch (JSONException e) {
                    Logger.warning("JINTERNAL", "", e);
                }
            }

            @Override
            public void onFailure(ErrorMessage error) {
                // retry only special error
                if (retry > 0 && error.code == 1042) {
                    // Each retry waits 10 seconds on the main looper and passes retry minus one.
                    // With retry 6 the request can be sent up to 7 times before the else branch
                    // reports the original amount.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            purchaseControl(context, url, isSuccess, orderId, amount, reporter, retry - 1);
                        }
                    }, 10000);
                } else {
                    Logger.warning("JL_SDK_ERROR", "purchase control api request fail, will report to provider anyway");
                    reporter.onPass(amount, 1);
                }
            }
        });
    }

    /**
     * @param context 上下文
     */
    public static void register(final Context context, final JSONObject other, final MethodPasser passer) {
        // Registration is a thirdLogin whose action label only changes the log messages.
        thirdLogin(context, other, "注册", passer);
    }

    /**
     * @param context 上下文
     */
    public static void thirdLogin(final Context context, final JSONObject other, final String action, final MethodPasser passer) {
        Logger.info("DATA_JL", "开始进行%s上报", action);
        // A fresh generated account and password are sent on each call, together with the caller's
        // JSON as a string. other must not be null, because toString is called on it.
        final AccountGenerator account = new AccountGenerator();
        RequestApi.postAsync(context, Urls.THIRD_LOGIN, new ThirdLoginRequest(
                context,
                account.account,
                account.password,
                other.toString()
        ), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.info(TAG, "%s上报成功", action);
                final ThirdLoginRespond respond = new ThirdLoginRespond(response);
                final String servedToken = respond.token;
                // The token is kept both in the static field and in DataPreference, so complete
                // and purchase can fall back to the stored copy when the field is empty. The
                // account saved here is the server's, which purchaseControl later reads.
                token = servedToken;
                DataPreference.saveToken(context, servedToken);
                DataPreference.saveAccount(context, respond.account);
                // passer may be null and runs only when is_reg is "1".
                if (passer != null && respond.isRegister) {
                    passer.onPass();
                }
            }

            @Override
            public void onFailure(ErrorMessage error) {
                Logger.error("JL_SDK_ERROR", "%s上报失败， 原因: %s", action, error.toString());
            }
        }, true, true);
    }

    /**
     * 向指定url上报激活事件
     * @param context 上下文
     * @param url 上报url, 参数与激活上报一致
     */
    public static void uploadActive(final Context context, final String url) {
        //激活没有指定url则不进行上报
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // No callback is passed, so the result of this report is never observed.
        RequestApi.postAsync(context, url, new ActiveRequest(context), null, true, true);
    }
}
