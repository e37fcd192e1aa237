/*
 * Runs the SDK's reporting flow. init sets up IdKeeper, logging and the provider. active,
 * register, complete and purchase each log an event, call Requester, and in its callback forward
 * the result to the provider's feed methods. foreground calls active or register again once the
 * stored time's day has ended, and the on* methods pass Activity lifecycle events on to the
 * provider. The provider field is used by every method, and DataPreference keeps the user id and
 * times between calls.
 */
package com.galveno.jlcore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galveno.jlcore.callback.MethodPasser;
import com.galveno.jldata.data.DataPreference;
import com.galveno.jldata.proxy.IdKeeper;
import com.galveno.jldata.proxy.Urls;
import com.galveno.jldata.server.Requester;
import com.galveno.providers.ProviderManager;
import com.jl.common.event.EventsApi;
import com.jl.common.proxy.Pair;
import com.jl.common.tools.Logger;
import com.jl.common.tools.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionExecutor {

    /**
     * Public and not final, so it can be swapped after construction; every method reads it at call
     * time.
     */
    public ProviderAction provider;

    public ActionExecutor() {
        this.provider = new ProviderManager();
    }

    public void init(Application app) {
        IdKeeper.INSTANCE.init(app.getApplicationContext());
        Logger.setLogEnable(IdKeeper.INSTANCE.debug);
        this.provider.initOAID(app);
        this.provider.debug(IdKeeper.INSTANCE.debug);
        this.provider.feedInit(app.getApplicationContext());
        EventsApi.log("init");
        // When IdKeeper reports isStolen, the stored gid and the configured gid are logged side by
        // side.
        if (IdKeeper.INSTANCE.isStolen()) {
            EventsApi.log("stolen", new Pair("gid", IdKeeper.INSTANCE.gid), new Pair("configure_gid", IdKeeper.INSTANCE.configuredGid));
        }
    }

    public void active(final Activity activity) {
        EventsApi.log("active");
        // The feed and both server requests wait until the OAID lookup calls back, because
        // obtainOAID stores the device id before it runs this passer; saveActive below runs at
        // once without waiting.
        MethodPasser passer = new MethodPasser() {
            @Override
            public void onPass(Object... args) {
                EventsApi.log("feed_active");
                provider.feedActive();
                Requester.active(activity);
                // getUploadUrl puts the lowercase provider name in place of "channelName" in the
                // upload URL.
                Requester.uploadActive(activity, provider.getUploadUrl(Urls.ACTIVE_UPLOAD));
            }
        };
        this.provider.obtainOAID(activity, passer);

        DataPreference.saveActive(activity);
    }

    /**
     * Sends {"openid": userId} to the server; complete runs from the callback only when
     * autoComplete is true, and the user id is saved even if building the JSON fails.
     */
    public void register(final Context context, String userId, final boolean autoComplete) {
        provider.feedLogin("data", userId, true);
        MethodPasser passer = new MethodPasser() {
            @Override
            public void onPass(Object... args) {
                if (autoComplete) {
                    complete(context);
                }
            }
        };

        EventsApi.log("login", new Pair("user_id", userId));
        try {
            JSONObject jsonObject = new JSONObject().put("openid", userId);
            Requester.register(context, jsonObject, passer);
        } catch (JSONException e) {
            Logger.error("JL_SDK_ERROR", "JLData register exception", e);
        }

        DataPreference.saveUserId(context, userId);
    }

    /**
     * The stored user id is used only for logging; the provider is fed args[0] from the Requester
     * callback, which must be a String or the cast throws.
     */
    public void complete(final Context context) {
        final String userId = DataPreference.readUserId(context);
        EventsApi.log("complete", new Pair("user_id", userId));
        Requester.complete(context, new MethodPasser() {
            @Override
            public void onPass(Object... args) {
                EventsApi.log("feed_reg", new Pair("provider", provider.getProviderName()), new Pair("userid", (String) args[0]));
                provider.feedRegister("data", (String) args[0], true);
            }
        });
    }

    public void purchase(final Context context, final int amount, final String orderId, final String productId, final String productName) {
        EventsApi.log("pay", new Pair("amount", String.valueOf(amount)), new Pair("order_id", orderId));
        Requester.purchase(context, amount, orderId, productId, productName, new MethodPasser() {
            @Override
            public void onPass(Object... args) {
                // args[0] and args[1] are cast to int, so the callback must pass Integer values;
                // args[1] equal to 1 means success and any other value means failure.
                int cent = (int) args[0];
                boolean success = (int) args[1] == 1;
                EventsApi.log("feed_pay", new Pair("provider", provider.getProviderName()), new Pair("success", String.valueOf(success)), new Pair("amount", String.valueOf(cent)), new Pair("product", productName));
                provider.feedPurchase(success, cent, DataPreference.readUserId(context), orderId, productName);
            }
        }, provider.getUploadUrl(Urls.PAY_UPLOAD));
    }

    /**
     * Does nothing until a user id has been stored. For each stored time, once the server time
     * reaches the end of that time's day as given by getEndDayTime, the matching call repeats; a
     * time of 0 means it was never stored and skips that check.
     */
    public void foreground(Activity activity) {
        Logger.info("JINTERNAL", "Apps from backend back to foreground in %s", activity.getLocalClassName());
        String userId = DataPreference.readUserId(activity);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        long regTime = DataPreference.readRegTime(activity);
        long actTime = DataPreference.readActiveTime(activity);
        long currentServer = TimeUtils.getLongServerTimeInSeconds();

        if (actTime != 0 && currentServer >= TimeUtils.getEndDayTime(actTime)) {
            Logger.info("JINTERNAL", "Calling active in foreground action since one day passed");
            active(activity);
        }

        if (regTime != 0 && currentServer >= TimeUtils.getEndDayTime(regTime)) {
            Logger.info("JINTERNAL", "Calling register in foreground action since one day passed");
            // autoComplete is false here, so a repeated register never triggers complete.
            register(activity, userId, false);
        }
    }

    /**
     * Each lifecycle method logs an event and then forwards to the provider; onSaveInstance
     * forwards without logging.
     */
    public void onResume(Activity activity) {
        EventsApi.log("resume");
        provider.onResume(activity);
    }

    public void onPaused(Activity activity) {
        EventsApi.log("pause");
        provider.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        EventsApi.log("destroy");
        provider.onDestroy(activity);
    }

    public void onStart(Activity activity) {
        EventsApi.log("start");
        provider.onStart(activity);
    }

    public void onStop(Activity activity) {
        EventsApi.log("stop");
        provider.onStop(activity);
    }

    public void onCreate(Activity activity) {
        EventsApi.log("create");
        provider.onCreate(activity);
    }

    public void onSaveInstance(Activity activity, Bundle bundle) {
        provider.onSaveInstance(activity, bundle);
    }
}
