/*
 * Buffers event and exception records in memory and sends them to two server URLs. Add, save, post
 * and the periodic flush all run as tasks on the shared executor created at class load. A flush
 * merges in whatever was saved on disk and splits the records by type tag. It posts each group
 * through the shared request and writes any group whose post failed back to disk. It then starts a
 * new empty buffer. init must have set the request before a flush reaches the send step.
 */
package com.jl.common.event;

import android.content.Context;
import android.text.TextUtils;

import com.jl.common.consent.ToolsConsent;
import com.jl.common.encrypt.EncryptApi;
import com.jl.common.interfaces.NetworkCallback;
import com.jl.common.tools.Logger;
import com.jl.common.tools.NetworkUtils;

import i.b.a.a.g_2;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Event Queue of SDK
 * 1. When ever we want to report a event, we can {@link EventQueue#add}.
 * 2. When EventQueue has more than {@link #EVENTS_TRY_POST_NUM} Events, it will try
 * to post the events.
 * 3. User can call {@link EventQueue#post} to send events.
 * 4. User can call {@link EventQueue#save} to storage events to File.
 */
public final class EventQueue {
    /**
     * An add triggers a flush only once the count exceeds this value, i.e. on the 51st buffered
     * record, and only when a context was given.
     */
    public static final int EVENTS_TRY_POST_NUM = 50;
    /**
     * Both timing values are passed with TimeUnit.MINUTES, so the first scheduled flush runs 1
     * minute after schedulePost and then one runs every 5 minutes.
     */
    public static final long INIT_DELAY = 1;
    public static final long EVENT_POST_PERIOD = 5;
    public static final ScheduledExecutorService singleThreadExecutor = g_2.i("\u200bcom.jl.common.event.EventQueue");
    /**
     * Volatile because save and flushEvent replace the whole buffer with a new object instead of
     * clearing it; records added after a replacement go into the new object.
     */
    public static volatile EventCollection collection = new EventCollection();
    /**
     * Both URLs share this request. sendToServer refreshes it and overwrites its data before each
     * post, so its contents hold only the group being sent.
     */
    public static EventRequest request;

    public static String url;
    public static String exceptionUrl;

    /**
     * Returns right after queueing the task; a null event is dropped before queueing.
     */
    public static void add(final Context context, final FiledTools event) {
        if (event == null) {
            return;
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (event instanceof EventFiled) {
                    Logger.info("JL_EVENTS", "Add one event: %s, current count: %d, Data: %s",
                            ((EventFiled) event).event, collection.size(),
                            ((EventFiled) event).data.toString());
                } else if (event instanceof ExceptionFiled) {
                    Logger.info("JL_EVENTS", "Add one exception: %s, current count: %d ",
                            ((ExceptionFiled) event).name, collection.size());
                }
                collection.add(event);
                if (context != null && collection.size() > EVENTS_TRY_POST_NUM) {
                    flushEvent(context);
                }
            }
        });
    }

    public static void save(final Context context) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The buffer is replaced only when the write reports success; an empty buffer
                // counts as success. After a failed write the records stay in memory for the next
                // flush.
                if (EventStorage.saveEventToDisk(context, collection)) {
                    collection = new EventCollection();
                }
            }
        });
    }

    public static void post(final Context context) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                flushEvent(context);
            }
        });
    }

    public static void schedulePost(final Context context) {
        // Each call sets up another repeating task, so calling init twice runs two periodic
        // flushes.
        singleThreadExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.info("JL_EVENTS", "Scheduled flush Event start, post events to service if we have, otherwise do nothing");
                flushEvent(context);
            }
        }, INIT_DELAY, EVENT_POST_PERIOD, TimeUnit.MINUTES);
    }

    public static void flushEvent(final Context context) {
        // Reading also deletes the stored file, so from here the stored records exist only in
        // memory until the final save.
        EventCollection collection = EventStorage.readAndClearStore(context);
        // Add all the event read from Disk
        EventQueue.collection.add(collection);
        if (EventQueue.collection.isEmpty()) {
            return;
        }
        Logger.info("JL_EVENTS", "start flush events and exceptions...");
        final EventCollection eventsStored = new EventCollection();
        final EventCollection exceptionStored = new EventCollection();
        // A record whose type is neither "event" nor "exception" joins neither group and is gone
        // once the buffer is replaced at the end.
        for (int i = 0; i < EventQueue.collection.eventsList.size(); ++i) {
            FiledTools finalFiled = EventQueue.collection.eventsList.get(i);
            if ("event".equals(finalFiled.type)) {
                eventsStored.add(finalFiled);
            } else if ("exception".equals(finalFiled.type)) {
                exceptionStored.add(finalFiled);
            }
        }
        final EventCollection finalTemp = new EventCollection();
        if (!exceptionStored.isEmpty()) {
            // Exceptions are sent before events. Each group succeeds or fails as a whole, and a
            // failed group is kept for the disk write below.
            boolean success = sendToServer(context, exceptionStored, exceptionUrl);
            if (!success) {
                finalTemp.add(exceptionStored);
            }
        }
        if (!eventsStored.isEmpty()) {
            if (!sendToServer(context, eventsStored, url)) {
                finalTemp.add(eventsStored);
            }
        }
        // The write returns at once when nothing failed; otherwise it merges with any file
        // present. The buffer is replaced whatever the write's result.
        EventStorage.saveEventToDisk(context, finalTemp);
        EventQueue.collection = new EventCollection();
    }

    public static boolean sendToServer(final Context context, EventCollection collection, String url) {
        // A missing URL counts as a failed send, so that group goes back to disk and is tried
        // again on the next flush.
        if (TextUtils.isEmpty(url)) {
            Logger.error("JL_SDK_ERROR", "Events haven't set server url, can not send events to server");
            return false;
        }
        String eventString = collection.toJsonArray().toString();
        Logger.info("JL_EVENTS", "Trying to send events to server, Event Array: %s", eventString);
        // fresh runs before data is set, so anything fresh writes to data is overwritten with this
        // group's JSON array.
        request.fresh(context);
        request.data = eventString;
        final String finalUrl = url;
        // The method returns the post's own result; both callbacks only log, and the response's
        // data field is AES-decrypted just for the log line.
        return NetworkUtils.post(url, request.toPostParam(context), new NetworkCallback() {
            @Override
            public void onSuccess(int code, byte[] body) {
                try {
                    // The body is read as a JSON object with a numeric code and an encrypted data
                    // string; a non-JSON body is logged and does not change what this method
                    // returns.
                    JSONObject responseBody = new JSONObject(new String(body, ToolsConsent.UTF_8));
                    Logger.info("JL_EVENTS",
                            "Send Event to Server Success, return code %d, api return data: %s",
                            responseBody.optInt("code"), EncryptApi.aesDecrypt(context, responseBody.optString("data")));
                } catch (JSONException e) {
                    Logger.error("JL_SDK_EXCEPTION", "Request Send Event or Exception api %s respond is not Json", finalUrl, e);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                Logger.error("JL_SDK_ERROR", "Send Event or Exception to Server fail, code: %d, message: %s", code, errorMsg);
            }
        });
    }
}
