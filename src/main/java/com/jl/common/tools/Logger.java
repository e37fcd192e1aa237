/*
 * Sends formatted log lines to android.util.Log, gated by static switches shared by every caller
 * in the process. The public level methods (debug, info, verbose, warning, error) first check
 * their is*Enabled gate: debug, info and verbose need isDebug, warning and error need isError, and
 * each also compares logLevel with its priority. Passing calls go to doLog. doLog splits off a
 * trailing Throwable, formats the message with String.format, prefixes the caller's file, line and
 * method, and appends the thread name to the tag. It then dispatches through androidLog, and at
 * ERROR or above it also hands any Throwable to EventsApi.logException.
 */
package com.jl.common.tools;

import android.util.Log;

import com.jl.common.event.EventsApi;

import java.net.UnknownHostException;

public abstract class Logger {

    /**
     * Gates debug, info and verbose output; setLogEnable writes it and isLogEnable reads it.
     */
    public static volatile boolean isDebug = false;
    /**
     * Minimum android.util.Log priority that passes the is*Enabled checks; with the default
     * VERBOSE (2) every level passes, while WARN (5) lets only warning and error through.
     */
    public static int logLevel = Log.VERBOSE;
    /**
     * Gates warning and error output separately from isDebug; disableError(true) clears it.
     */
    public static volatile boolean isError = true;


    /**
     * Only the last element counts: {42, e} gives e, while {e, 42} gives null and leaves e as a
     * format argument.
     */
    public static Throwable extractThrowable(Object[] params) {
        Throwable t = null;
        if (params != null && params.length != 0) {

            Object lastParam = params[params.length - 1];
            if (lastParam instanceof Throwable) {
                t = (Throwable) lastParam;
            }
        }
        return t;
    }

    /**
     * Drops the last element, so {42, e} becomes {42} and {e} becomes an empty array. doLog calls
     * this only after extractThrowable found a Throwable, so params is non-empty on that path.
     */
    public static Object[] trimParams(Object[] params) {
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("params is null or empty");
        }
        Object[] newParams = new Object[params.length - 1];
        System.arraycopy(params, 0, newParams, 0, newParams.length);
        return newParams;
    }

    /**
     * Step 4 counts frames from the Throwable created in the two-argument overload: 0 is that
     * overload, 1 this method, 2 doLog, 3 the public level method such as debug, and 4 the code
     * that called it. Calling doLog directly reports one frame further out.
     */
    public static String formatTrace(String log) {
        return formatTrace(log, 4); // to get exact info about trace
    }

    public static String formatTrace(String log, int step) {
        Throwable t = new Throwable();
        StackTraceElement elements[] = t.getStackTrace();
        // Clamps step to the outermost frame so a short stack does not index past the array.
        step = Math.min(step, t.getStackTrace().length - 1); // filter step
        String callerClass = elements[step].getFileName();
        int callerLineNum = elements[step].getLineNumber();
        String methodName = elements[step].getMethodName();

        StringBuilder builder = new StringBuilder();
        // Produces for example "[(Foo.java:42): bar()]: message".
        builder.append("[").append("(").append(callerClass).append(":")
                .append(callerLineNum).append(")").append(":").append(" ")
                .append(methodName).append("()").append("]").append(":")
                .append(" ").append(log);
        return builder.toString();
    }
    /**
     * doLog uses GLOBAL_TAG whenever a caller passes a null tag.
     */
    public static final String GLOBAL_TAG = "JL_SDK";
    public static final String ERR_TAG = "JL_SDK_ERROR";
    public static final String EXP_TAG = "JL_SDK_EXCEPTION";
    public static final String INTERNAL_TAG = "JINTERNAL";
    public static final String CP_TAG = "JL_SDK_CP";
    public static final String TOOLS_TAG = "JL_SDK_TOOLS";

    public static final String EVENTS_TAG = "JL_EVENTS";
    public static final String STORE_TAG = "JL_SDK_STORE";

    /**
     * The argument is inverted, and because isWarningEnabled and isErrorEnabled share isError,
     * disableError(true) silences both levels.
     */
    public static void disableError(boolean disable) {
        isError = !disable;
    }

    /**
     * Gives for example "JL_SDK: main", so each line shows which thread logged it.
     */
    public static String formatTag(String tag) {
        StringBuilder builder = new StringBuilder();
        String threadName = Thread.currentThread().getName();
        builder.append(tag).append(":").append(" ").append(threadName);
        return builder.toString();
    }

    public static boolean isInfoEnabled() {
        return isDebug && logLevel <= Log.INFO;
    }

    public static boolean isDebugEnabled() {
        return isDebug && logLevel <= Log.DEBUG;
    }

    /**
     * Warnings follow isError rather than isDebug, so they still print when debug logging is off.
     */
    public static boolean isWarningEnabled() {
        return isError && logLevel <= Log.WARN;
    }

    public static boolean isErrorEnabled() {
        return isError && logLevel <= Log.ERROR;
    }

    public static boolean isVerboseEnabled() {
        return isDebug && logLevel <= Log.VERBOSE;
    }

    /**
     * All level methods end here after checking their gate; doLog performs no gate check of its
     * own.
     */
    public static void doLog(int logPriority, String tag, String logMsg, Object[] params) {
        Throwable t = extractThrowable(params);
        if (t != null) {
            // Removes the Throwable so String.format does not consume it as an argument.
            params = trimParams(params);
        }

        // Formatting runs only when params is non-null, so a message logged without arguments
        // keeps its % characters literally. When a Throwable was the only argument, params is now
        // empty but still formatted, so a placeholder in the message throws from String.format.
        if (logMsg != null && params != null) {
            logMsg = String.format(logMsg, params);
        } else if (logMsg == null) {
            logMsg = "";
        }

        String traceMsg = formatTrace(logMsg);
        // A null tag falls back to GLOBAL_TAG before the thread name is added.
        tag = formatTag(tag == null ? GLOBAL_TAG : tag);

        if (t == null) {
            androidLog(logPriority, tag, traceMsg);
        } else {
            // android.util.Log prints no stack trace for UnknownHostException, so its toString is
            // appended to keep the cause visible.
            if(t instanceof UnknownHostException){
                traceMsg += "\nException: " + t.toString();
            }
            // Only ERROR and ASSERT reach EventsApi, which receives the formatted message without
            // the caller prefix.
            if(logPriority >= Log.ERROR){
                EventsApi.logException(tag, logMsg, t);
            }
            androidLog(logPriority, tag, traceMsg, t);
        }
    }

    public static void debug(String logMsg) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, null, logMsg, null);
        }

    }

    public static void debug(String logMsg, Object param) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, null, logMsg, new Object[]{param});
        }
    }

    public static void debug(String logMsg, Object param1, Object param2) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, null, logMsg, new Object[]{param1, param2});
        }

    }

    /**
     * Also receives calls whose last argument is a Throwable; doLog strips it from the format
     * arguments and logs it as the exception.
     */
    public static void debug(String logMsg, Object... params) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, null, logMsg, params);
        }

    }

    /**
     * With two String arguments Java picks this tag overload over debug(String, Object), so
     * debug("x=%s", "1") treats "x=%s" as the tag. With three Strings it likewise picks
     * debug(String tag, String logMsg, Object param), and the same holds in the other levels.
     */
    public static void debug(String tag, String logMsg) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, logMsg, null);
        }

    }

    public static void debug(String tag, String logMsg, Object param) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, logMsg, new Object[]{param});
        }

    }

    public static void debug(String tag, String logMsg, Object param1,
                             Object param2) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, logMsg, new Object[]{param1, param2});
        }

    }

    public static void debug(String tag, String logMsg, Object... params) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, logMsg, params);
        }
    }

    /**
     * The Throwable is wrapped as the sole parameter; doLog takes it back out and passes it to
     * android.util.Log.
     */
    public static void debug(String tag, String logMsg, Throwable t) {
        if (isDebugEnabled()) {
            doLog(Log.DEBUG, tag, logMsg, new Object[]{t});
        }

    }

    public static void error(String logMsg) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, null, logMsg, null);
        }

    }

    public static void error(String logMsg, Object param) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, null, logMsg, new Object[]{param});
        }
    }

    public static void error(String logMsg, Object param1, Object param2) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, null, logMsg, new Object[]{param1, param2});
        }
    }

    public static void error(String logMsg, Object... params) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, null, logMsg, params);
        }
    }

    public static void error(String tag, String logMsg) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, logMsg, null);
        }

    }

    public static void error(String tag, String logMsg, Object param) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, logMsg, new Object[]{param});
        }
    }

    public static void error(String tag, String logMsg, Object param1,
                             Object param2) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, logMsg, new Object[]{param1, param2});
        }

    }

    public static void error(String tag, String logMsg, Object... params) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, logMsg, params);
        }
    }

    /**
     * At this level the Throwable is also reported to EventsApi.logException through doLog.
     */
    public static void error(String tag, String logMsg, Throwable t) {
        if (isErrorEnabled()) {
            doLog(Log.ERROR, tag, logMsg, new Object[]{t});
        }

    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void info(String logMsg) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, null, logMsg, null);
        }
    }

    public static void info(String logMsg, Object param) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, null, logMsg, new Object[]{param});
        }
    }

    public static void info(String logMsg, Object param1, Object param2) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, null, logMsg, new Object[]{param1, param2});
        }
    }

    public static void info(String logMsg, Object... params) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, null, logMsg, params);
        }
    }

    public static void info(String tag, String logMsg) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, logMsg, null);
        }
    }

    public static void info(String tag, String logMsg, Object param) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, logMsg, new Object[]{param});
        }

    }

    public static void info(String tag, String logMsg, Object param1,
                            Object param2) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, logMsg, new Object[]{param1, param2});
        }
    }

    public static void info(String tag, String logMsg, Object... params) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, logMsg, params);
        }
    }

    public static void info(String tag, String logMsg, Throwable t) {
        if (isInfoEnabled()) {
            doLog(Log.INFO, tag, logMsg, new Object[]{t});
        }
    }

    /**
     * Reflects isDebug only; it says nothing about logLevel or isError.
     */
    public static boolean isLogEnable() {
        return isDebug;
    }

    public static void setLogEnable(boolean enable) {
        isDebug = enable;
    }

    /**
     * No range check is made: a value above ASSERT (7) fails every gate, and one at or below
     * VERBOSE (2) lets through whatever the flags allow.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void verbose(String logMsg) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, null, logMsg, null);

        }

    }

    public static void verbose(String logMsg, Object param) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, null, logMsg, new Object[]{param});
        }

    }

    public static void verbose(String logMsg, Object param1, Object param2) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, null, logMsg, new Object[]{param1, param2});
        }

    }

    public static void verbose(String logMsg, Object... params) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, null, logMsg, params);
        }
    }

    public static void verbose(String tag, String logMsg) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, logMsg, null);
        }
    }

    public static void verbose(String tag, String logMsg, Object param) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, logMsg, new Object[]{param});
        }
    }

    public static void verbose(String tag, String logMsg, Object param1,
                               Object param2) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, logMsg, new Object[]{param1, param2});
        }
    }

    public static void verbose(String tag, String logMsg, Object... params) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, logMsg, params);
        }
    }

    public static void verbose(String tag, String logMsg, Throwable t) {
        if (isVerboseEnabled()) {
            doLog(Log.VERBOSE, tag, logMsg, new Object[]{t});
        }
    }

    public static void warning(String logMsg) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, null, logMsg, null);
        }
    }

    public static void warning(String logMsg, Object param) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, null, logMsg, new Object[]{param});
        }

    }

    public static void warning(String logMsg, Object param1, Object param2) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, null, logMsg, new Object[]{param1, param2});
        }

    }

    public static void warning(String logMsg, Object... params) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, null, logMsg, params);
        }

    }

    public static void warning(String tag, String logMsg) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, logMsg, null);
        }

    }

    public static void warning(String tag, String logMsg, Object param) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, logMsg, new Object[]{param});
        }
    }

    public static void warning(String tag, String logMsg, Object param1,
                               Object param2) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, logMsg, new Object[]{param1, param2});
        }
    }

    public static void warning(String tag, String logMsg, Object... params) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, logMsg, params);
        }

    }

    public static void warning(String tag, String logMsg, Throwable t) {
        if (isWarningEnabled()) {
            doLog(Log.WARN, tag, logMsg, new Object[]{t});
        }
    }

    /**
     * ASSERT is written through Log.e, and a priority outside VERBOSE..ASSERT is dropped without
     * output.
     */
    public static void androidLog(int logPriority, String tag, String msg) {
        switch (logPriority) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
            case Log.ASSERT:
                Log.e(tag, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as the three-argument version, but the Throwable is passed so android.util.Log
     * appends its stack trace.
     */
    public static void androidLog(int logPriority, String tag, String msg, Throwable tr) {
        switch (logPriority) {
            case Log.VERBOSE:
                Log.v(tag, msg, tr);
                break;
            case Log.DEBUG:
                Log.d(tag, msg, tr);
                break;
            case Log.INFO:
                Log.i(tag, msg, tr);
                break;
            case Log.WARN:
                Log.w(tag, msg, tr);
                break;
            case Log.ERROR:
            case Log.ASSERT:
                Log.e(tag, msg, tr);
                break;
            default:
                break;
        }
    }
}
