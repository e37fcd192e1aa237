package com.jl.common.event;

import android.content.Context;

/**
 * Default uncaught-exception handler: records the crash through EventsApi, then hands it on to
 * the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context.getApplicationContext();
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            EventsApi.logException(throwable);
        } catch (RuntimeException ignored) {
            // the crash itself must still reach the previous handler
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
