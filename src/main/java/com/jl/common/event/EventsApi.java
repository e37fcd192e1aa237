/*
 * Entry point for the event system. init keeps a weak reference to the context, stores the shared
 * request and starts the periodic flush. The setters place the two server URLs on the queue, and
 * the log methods build records and queue them. Events are recorded only while enabled. Exceptions
 * are also recorded when disabled if their name equals the exception's simple class name. init
 * must run before any log call.
 */
package com.jl.common.event;

import android.content.Context;

import com.jl.common.proxy.Pair;
import com.jl.common.tools.Logger;
import com.jl.common.tools.Util;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsApi {
    /**
     * Held weakly so the event system does not keep the context alive; once it is collected, new
     * records get a null context and no count-triggered flush.
     */
    public static WeakReference<Context> context;
    public static volatile boolean isEnable;

    public static void setEventUrl(String eventUrl) {
        EventQueue.url = eventUrl;
    }

    public static void setExceptionUrl(String exceptionUrl) {
        EventQueue.exceptionUrl = exceptionUrl;
    }

    public static void setEnable(boolean enable) {
        isEnable = enable;
    }

    public static void init(Context mContext, EventRequest request) {
        context = new WeakReference<>(mContext);
        // The periodic flush is scheduled before the request is set; its first run comes a minute
        // later.
        EventQueue.schedulePost(context.get());
        EventQueue.request = request;
    }

    public static void save(Context context) {
        EventQueue.save(context);
    }

    public static void post(Context context) {
        EventQueue.post(context);
    }

    public static void logException(String name, String message, Throwable exception) {
        // When disabled, only calls whose name matches the exception's class are still recorded,
        // as with the one-argument overload below; a custom name is dropped. A null exception
        // throws here.
        if (!isEnable && !name.equals(exception.getClass().getSimpleName())) {
            return;
        }
        String stackTrace = Util.getStackTrace(exception);
        String exceptionMessage = String.format("message: %s \n stacktrace: %s", message, stackTrace);
        FiledTools filed = new ExceptionFiled(context.get(), name, exceptionMessage);
        EventQueue.add(context.get(), filed);
    }

    public static void logException(Throwable exception) {
        logException(exception.getClass().getSimpleName(), "", exception);
    }

    public static void doLog(String event, Pair... pairs) {
        if (!isEnable) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // A duplicate name keeps the last value, because put replaces it; a JSONException, e.g.
        // for a null name, skips that pair and is logged.
        for (Pair pair : pairs) {
            try {
                jsonObject.put(pair.name, pair.value);
            } catch (JSONException e) {
                Logger.error("JL_SDK_ERROR", "EventLog do log put Json Exception", e);
            }
        }
        FiledTools filed = new EventFiled(context.get(),
                event, jsonObject);
        EventQueue.add(context.get(), filed);
    }

    public static void log(String event) {
        // No pairs are passed, so the event's properties are the empty JSON object "{}".
        doLog(event);
    }

    /**
     * Logs an event whose properties are given as {@link Pair}s.
     */
    public static void log(String event, Pair... data) {
        doLog(event, data);
    }

    /**
     * A call with exactly one Pair resolves to this overload rather than the varargs one; it
     * forwards the pair as a one-element array.
     */
    public static void log(String event, Pair data) {
        doLog(event, data);
    }
}
