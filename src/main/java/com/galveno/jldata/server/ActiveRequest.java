package com.galveno.jldata.server;

import android.content.Context;

/** The activation report: the common device and channel fields only. */
public class ActiveRequest extends BaseRequest {

    public ActiveRequest(Context context) {
        super(context);
    }
}
