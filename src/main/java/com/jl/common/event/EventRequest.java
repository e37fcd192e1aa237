/*
 * Base for the request that carries a batch of records in its data parameter; the queue calls
 * fresh on it before each send.
 */
package com.jl.common.event;

import android.content.Context;

import com.jl.common.request.RequestParam;
import com.jl.common.request.RequestTools;

/**
 * Send Event post Request
 */
public abstract class EventRequest extends RequestTools {
    @RequestParam(value = "data")
    public String data;

    public EventRequest(String data) {
        this.data = data;
    }

    public abstract void fresh(Context context);
}
