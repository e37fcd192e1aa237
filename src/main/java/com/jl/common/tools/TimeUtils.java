/*
 * Time helpers in whole epoch seconds, all read from the device clock.
 */
package com.jl.common.tools;

import java.util.Calendar;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long getLongServerTimeInSeconds() {
        // Integer division drops the milliseconds, so 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static String getServerTimeInSeconds() {
        return String.valueOf(getLongServerTimeInSeconds());
    }

    /** Last second of the local day that holds {@code seconds}. */
    public static long getEndDayTime(long seconds) {
        // Uses the default time zone, so the day, and with it the resulting 23:59:59, depends on
        // the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }
}
