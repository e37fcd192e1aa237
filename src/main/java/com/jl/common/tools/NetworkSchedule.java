/*
 * Keeps a list of network requests to retry and one background thread that re-sends them. add
 * queues a request unless one with the same method and URL is already queued, then makes sure the
 * worker is running. Every QUERY_INTERVAL milliseconds the worker sends each entry through
 * NetworkUtils. It removes entries that return true or use a method other than POST or GET. When
 * the list is empty, hasPending clears queryThread and the thread ends. add and hasPending share
 * the class lock, which keeps the thread start and the thread clear consistent.
 */
package com.jl.common.tools;

import com.jl.common.interfaces.NetworkCallback;

import i.b.a.a.i_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkSchedule {

    /**
     * Only the worker removes entries while add may append from other threads; the copy-on-write
     * list keeps the worker's size and get calls usable during those appends.
     */
    public static volatile List<Net> nets = new CopyOnWriteArrayList<Net>();

    /**
     * Because this runs under the same lock as add, a request added before this check keeps the
     * loop alive, and one added after it finds queryThread null and starts a new thread.
     */
    private static synchronized boolean hasPending() {
        if (nets.size() > 0) {
            return true;
        }
        queryThread = null;
        return false;
    }

    public static synchronized void add(String url, String params, String requestType,
                           NetworkCallback callback) {
        Net net = new Net(url, params, requestType, callback);
        // Duplicates are judged by Net.equals, which compares method and URL only, so a second
        // request to the same URL with other params or another callback is not queued.
        boolean shouldAdd = true;
        for (Net net2 : nets) {
            if (net.equals(net2)) {
                shouldAdd = false;
                break;
            }
        }
        if (shouldAdd) {
            nets.add(new Net(url, params, requestType, callback));
        }

        // No worker means one is created and started; a worker built but not yet started is
        // started; a worker that ended without clearing the field is only logged, and its requests
        // stay unsent.
        if (null == queryThread) {
            Thread thread = new i_2(queryRunnable, "\u200bcom.jl.common.tools.NetworkSchedule");
            queryThread = thread;
            i_2.c(thread, "\u200bcom.jl.common.tools.NetworkSchedule");
            thread.start();
        } else if (queryThread.getState() == Thread.State.NEW) {
            Thread thread = queryThread;
            i_2.c(thread, "\u200bcom.jl.common.tools.NetworkSchedule");
            thread.start();
        } else if (!queryThread.isAlive()) {
            Logger.error(Logger.ERR_TAG, "This should not happen, query thread died but was not set to null");
        }

    }

    public static final int QUERY_INTERVAL = 5000;

    public static Thread queryThread;
    public static final Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            // One pass every 5 seconds on this thread while failed requests are left. When the
            // list is empty the field is cleared, so the next add starts a fresh thread.
            while (hasPending()) {
                try {
                    // An interrupt only shortens the wait; the pass below still runs.
                    Thread.sleep(QUERY_INTERVAL);
                } catch (InterruptedException e) {
                    Logger.warning(Logger.ERR_TAG, "Network schedule query exception", e);
                }

                boolean result = false;
                Logger.info(Logger.GLOBAL_TAG, "Start query storage nets in list, before request start size: %d", nets.size());

                // After a removal, i steps back because later entries shift down: with [A, B] and
                // A succeeding, i goes 0, -1, 0 and B is sent next.
                for (int i = 0; i < nets.size(); i++) {
                    Net net = nets.get(i);
                    if ("POST".equals(net.method)) {
                        result = NetworkUtils.post(net.domain, net.params, net.callback, true, false);
                    } else if ("GET".equals(net.method)) {
                        result = NetworkUtils.get(net.domain, net.params, net.callback, true, false);
                    } else {
                        Logger.error(Logger.ERR_TAG, "Unsupport query request type: %s for url: %s", net.method, net.domain);
                        nets.remove(net);
                        i -= 1;
                        result = false;
                    }

                    // An entry whose call returns false stays queued and is retried on the next
                    // pass.
                    if (result) {
                        nets.remove(net);
                        i -= 1;
                    }
                }
                Logger.info(Logger.GLOBAL_TAG, "After loop storage nets in list, size: %d ", nets.size());
            }
        }
    };

    public static class Net {
        public String method;
        public String domain;
        public String params;
        public NetworkCallback callback;

        public Net(String url, String params, String requestType,
                   NetworkCallback callback) {
            this.method = requestType;
            this.domain = url;
            this.params = params;
            this.callback = callback;
        }

        /**
         * Two entries match when method and URL are equal; params and callback play no part.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Net) {
                Net temp = (Net) o;
                return method.equals(temp.method) && domain.equals(temp.domain);
            }
            return false;
        }

    }
}
