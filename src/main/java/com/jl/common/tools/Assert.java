/*
 * Precondition checks that throw rather than return: a false condition or a call on the main
 * thread throws IllegalStateException, and a null or empty value throws IllegalArgumentException.
 */
package com.jl.common.tools;

import android.os.Looper;
import android.text.TextUtils;

public final class Assert {

    private Assert() {
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notEmpty(String value, String message) {
        // TextUtils.isEmpty treats null and "" alike, so both fail.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void shouldNotInUIThread() {
        // A thread without a Looper passes, since its null looper differs from the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method should not be called in the UI thread");
        }
    }
}
