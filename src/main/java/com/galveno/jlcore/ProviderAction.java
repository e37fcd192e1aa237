/*
 * Base class for the provider that ActionExecutor forwards events and Activity lifecycle to.
 * Subclasses must supply the name, the debug switch and the init, active and register feeds. The
 * lifecycle hooks and the login, custom and purchase feeds do nothing unless overridden. OAID
 * setup and lookup are shared by all subclasses.
 */
package com.galveno.jlcore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.galveno.jlcore.callback.MethodPasser;
import com.galveno.jlcore.proxy.SupplementIdsInfo;
import com.jl.common.tools.DeviceUtils;
import com.jl.common.tools.Logger;

import java.util.HashMap;

public abstract class ProviderAction {

    public String getUploadUrl(String origin) {
        // For example, ".../channelName/x" with provider name "Foo" becomes ".../foo/x"; a null or
        // empty origin gives "", and getProviderName must not return null.
        return TextUtils.isEmpty(origin) ? "" : origin.replace("channelName", getProviderName().toLowerCase());
    }

    public void initOAID(Context context) {
        try {
            // Exceptions from the OAID library init are logged and swallowed, so the caller's init
            // goes on.
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            Logger.warning("JINTERNAL", "mtit oaid sdk init exception", e);
        }
    }

    public void obtainOAID(Context context, final MethodPasser initPasser) {
        // SupplementIds also calls back on failure, so the passer runs whether or not an id was
        // found, and it runs at most once, after setOAID.
        new SupplementIds(new SupplementIds.IdsCallback() {
            @Override
            public void onIdsCallback(SupplementIdsInfo idsInfo) {
                DeviceUtils.setOAID(idsInfo.oaid);
                initPasser.onPass();
            }
        }).executeObtainIds(context);
    }


    public void onResume(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onCreate(Activity activity) {

    }

    public void onSaveInstance(Activity activity, Bundle bundle) {

    }

    public void feedLogin(String type, String token, boolean outerOnly) {

    }

    public void feedCustom(String eventName, HashMap<String, String> params) {

    }

    public void feedPurchase(boolean success, int cent, String userOpenId, String orderId, String productName) {

    }

    public abstract String getProviderName();

    public abstract void debug(boolean enable);

    public abstract void feedInit(Context context);

    public abstract void feedActive();

    public abstract void feedRegister(String type, String token, boolean outerOnly);
}
