/*
 * FiledTools.toJsonObject writes this record under the keys name, message, event_time and network,
 * and type marks it as "exception".
 */
package com.jl.common.event;

import android.content.Context;

import com.jl.common.tools.NetworkUtils;
import com.jl.common.tools.TimeUtils;

/** An uploaded exception record. */
public class ExceptionFiled extends FiledTools {

    @EventField("name")
    public String name;

    @EventField("message")
    public String message;

    @EventField("event_time")
    public String time;

    @EventField("network")
    public String network;

    public ExceptionFiled(Context context, String name, String message) {
        this.name = name;
        this.message = message;
        // Epoch seconds as text, fixed when the record is built.
        this.time = TimeUtils.getServerTimeInSeconds();
        // A null context gives "unknown", which differs from the "none" that NetworkUtils reports
        // when offline.
        this.network = context == null ? "unknown" : NetworkUtils.getNetworkType(context);
        this.type = "exception";
    }
}
