/*
 * A subclass passes a parsed response to initSelfByJson to fill its public JsonResponse fields by
 * reflection, with each value converted to the field's declared type.
 */
package com.jl.common.proxy;

import com.jl.common.annotation.JsonResponse;
import com.jl.common.tools.Logger;

import org.json.JSONObject;

import java.lang.reflect.Field;

/** Base of parsed responses: fills each {@link JsonResponse} field from the same-named JSON key. */
public abstract class ResponseTools {

    protected void initSelfByJson(JSONObject json) {
        if (json == null) {
            return;
        }
        for (Field field : getClass().getFields()) {
            JsonResponse key = field.getAnnotation(JsonResponse.class);
            // A key the JSON lacks leaves the field at its current value, and no default is
            // written.
            if (key == null || !json.has(key.value())) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    // Both "flag": true and "flag": 1 set the field to true.
                    field.setBoolean(this, json.optBoolean(key.value()) || json.optInt(key.value()) == 1);
                } else if (type == int.class) {
                    field.setInt(this, json.optInt(key.value()));
                } else if (type == long.class) {
                    field.setLong(this, json.optLong(key.value()));
                } else {
                    // Every other type is filled with the value as text, so such fields must be
                    // declared String.
                    field.set(this, json.optString(key.value()));
                }
            } catch (IllegalAccessException e) {
                Logger.error(Logger.ERR_TAG, "Response field %s can not be set", key.value(), e);
            }
        }
    }
}
