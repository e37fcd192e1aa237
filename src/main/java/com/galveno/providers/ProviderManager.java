/*
 * A ProviderAction that only logs. It reports its name as "default", keeps the flag passed to
 * debug(), and writes one line to the global log tag for init, activation and registration.
 */
package com.galveno.providers;

import android.content.Context;

import com.galveno.jlcore.ProviderAction;
import com.jl.common.tools.Logger;

/** The attribution provider used when no ad-network SDK is bundled: it records each feed in the log. */
public class ProviderManager extends ProviderAction {

    private boolean debug;

    @Override
    public String getProviderName() {
        return "default";
    }

    @Override
    public void debug(boolean enable) {
        debug = enable;
    }

    @Override
    public void feedInit(Context context) {
        // The debug flag is only printed here and changes nothing else in this class.
        Logger.info(Logger.GLOBAL_TAG, "Provider %s init, debug: %s", getProviderName(), String.valueOf(debug));
    }

    @Override
    public void feedActive() {
        Logger.info(Logger.GLOBAL_TAG, "Provider %s active", getProviderName());
    }

    @Override
    public void feedRegister(String type, String token, boolean outerOnly) {
        Logger.info(Logger.GLOBAL_TAG, "Provider %s register %s: %s", getProviderName(), type, token);
    }
}
