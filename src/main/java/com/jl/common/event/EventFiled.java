/*
 * Describes one analytics event as fields tagged with EventField names. The constructor fills them
 * with the event name, a server-based time in seconds, the network type and the event's properties
 * as JSON text. When that JSON text reaches 512 characters, each value is shortened to fit an
 * equal per-key share of 512. The data argument must be non-null, because its text is read at
 * once.
 */
package com.jl.common.event;

import android.content.Context;

import com.jl.common.tools.Logger;
import com.jl.common.tools.NetworkUtils;
import com.jl.common.tools.TimeUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类声明了Event数据上报所需要的字段
 */
public class EventFiled extends FiledTools implements Serializable {
    @EventField(value = "event")
    public String event;

    @EventField(value = "event_time")
    public String time;

    @EventField(value = "network")
    public String network;

    @EventField(value = "data")
    public String data;

    /**
     * @param context Context
     * @param event   事件名称
     */
    public EventFiled(Context context, String event) {
        this(context, event, new JSONObject());
    }

    /**
     * @param context Context
     * @param event   事件名称
     * @param data    事件属性，用来描述事件的详细属性
     */
    public EventFiled(Context context, String event, JSONObject data) {
        this.event = event;
        this.time = TimeUtils.getServerTimeInSeconds();
        // A null context is allowed and records the network as "unknown".
        this.network = context == null ? "unknown" : NetworkUtils.getNetworkType(context);
        // The queue's flush uses this type tag to send the record to the event URL rather than the
        // exception URL.
        this.type = "event";

        // Data too long: cut every value to an equal share of 512 characters
        if (data.toString().length() >= 512) {
            JSONObject jsonObject = new JSONObject();
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value =
                        data.optString(key).length() < 512 / data.length()
                                ? data.optString(key) : ("Cut:" + data.optString(key).substring(0,
                                Math.max(0, 512 / data.length() - 5)));
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    Logger.error("JL_EVENTS", "Put cut data to json exception", e);
                }
            }
            this.data = jsonObject.toString();
        } else {
            this.data = data.toString();
        }
    }
}
