/*
 * Serialises a record by reflection, writing each annotated public field under the name its
 * annotation gives.
 */
package com.jl.common.event;

import com.jl.common.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;

/** Base of uploaded records: "event" or "exception", serialised from its {@link EventField} fields. */
public abstract class FiledTools implements Serializable {

    public String type;

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // getFields returns public fields, inherited ones included. type carries no EventField, so
        // it is skipped.
        for (Field field : getClass().getFields()) {
            EventField name = field.getAnnotation(EventField.class);
            if (name == null) {
                continue;
            }
            try {
                // A null field value makes put remove the key, so that key is absent from the
                // JSON.
                json.put(name.value(), field.get(this));
            } catch (JSONException | IllegalAccessException e) {
                Logger.error(Logger.ERR_TAG, "Event field %s can not be put into json", name.value(), e);
            }
        }
        return json;
    }
}
