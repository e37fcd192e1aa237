/*
 * Gives each OkHttp call its own EventListener, tagged with the request host and an increasing
 * call id. The listener notes System.nanoTime at callStart and records the HTTP status when
 * response headers arrive. On callEnd or callFailed it reports the host, the elapsed milliseconds
 * and the status to DomainManager.reportQuality. A failed call reports a code from getErrorCoder
 * instead of an HTTP status.
 */
package com.galleza.common.network.domain;

import android.text.TextUtils;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Response;

public class OkHttpEventListenerFactory implements EventListener.Factory {
    /**
     * Returned when an exception matches no type and no message check.
     */
    public static final int UNKNOWN_EXCEPTION = -1;

    public static final int REQ_CANCEL_EXCEPTION = 1001;
    public static final int SOCKET_EXCEPTION = 1002;
    public static final int SOCKET_TIMEOUT_EXCEPTION = 1003;
    public static final int UNKNOWN_HOST_EXCEPTION = 1004;
    public static final int PROTOCOL_EXCEPTION = 1005;
    public static final int PORT_UNREACHABLE_EXCEPTION = 1006;
    public static final int NOROUTE_TO_HOST_EXCEPTION = 1007;
    public static final int MALFORMED_URL_EXCEPTION = 1008;
    public static final int HTTP_RETRY_EXCEPTION = 1009;
    public static final int CONNECT_EXCEPTION = 1010;
    public static final int BIND_EXCEPTION = 1011;
    public static final int INVALID_RESPONSE_EXCEPTION = 1012;
    public static final int PERMISSION_DENIED_EXCEPTION = 1013;
    /**
     * Nanoseconds per millisecond. For example, 250,000,000 ns / 1,000,000 gives 250 ms.
     */
    public static final long UNIT_NANO = 1000*1000L;

    /**
     * Atomic because calls can be created from several threads; ids start at 0.
     */
    public final AtomicLong mCallId = new AtomicLong(0);

    @Override
    public EventListener create(Call call) {
        return new OkHttpEventListener(call.request().url().host(), mCallId.getAndIncrement());
    }

    public static class OkHttpEventListener extends EventListener {
        public final String mHost;
        public final long mCallId;
        public long mCallStart;
        /**
         * Stays 0 if the call ends before any response headers arrive.
         */
        public int mRespCode;

        public OkHttpEventListener(String host, long callId) {
            mHost = host;
            mCallId = callId;
        }

        @Override
        public void callStart(Call call) {
            super.callStart(call);
            mCallStart = System.nanoTime();
        }

        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
            // Integer division truncates, so 1,999,999 ns is reported as 1 ms.
            long res = (System.nanoTime() - mCallStart)/UNIT_NANO;
            DomainManager.getInstance().reportQuality(mHost, res, mRespCode);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);

            long res = (System.nanoTime() - mCallStart)/UNIT_NANO;
            // The error code replaces any HTTP status recorded earlier.
            mRespCode = getErrorCoder(ioe);
            DomainManager.getInstance().reportQuality(mHost, res, mRespCode);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            super.responseHeadersEnd(call, response);
            mRespCode = response.code();
        }
    }

    /**
     * Order matters. ConnectException, BindException, NoRouteToHostException and
     * PortUnreachableException extend SocketException, so they must be tested before the
     * SocketException line or they would all map to SOCKET_EXCEPTION.
     */
    public static int getErrorCoder(IOException ioe) {
        if (ioe instanceof ConnectException) return CONNECT_EXCEPTION;
        if (ioe instanceof SocketTimeoutException) return SOCKET_TIMEOUT_EXCEPTION;
        if (ioe instanceof UnknownHostException) return UNKNOWN_HOST_EXCEPTION;
        if (ioe instanceof ProtocolException) return PROTOCOL_EXCEPTION;
        if (ioe instanceof PortUnreachableException) return PORT_UNREACHABLE_EXCEPTION;
        if (ioe instanceof NoRouteToHostException) return NOROUTE_TO_HOST_EXCEPTION;
        if (ioe instanceof MalformedURLException) return MALFORMED_URL_EXCEPTION;
        if (ioe instanceof HttpRetryException) return HTTP_RETRY_EXCEPTION;
        if (ioe instanceof BindException) return BIND_EXCEPTION;
        if (ioe instanceof SocketException) return SOCKET_EXCEPTION;

        // The message checks are case-sensitive substring matches tried in this order. A null or
        // empty message falls through to UNKNOWN_EXCEPTION.
        if (null != ioe) {
            String exceptionStr = ioe.getMessage();
            if (!TextUtils.isEmpty(exceptionStr) && null != exceptionStr) {
                if (exceptionStr.contains("Canceled")) {
                    return REQ_CANCEL_EXCEPTION;
                }
                if (exceptionStr.contains("Invalid Response")) {
                    return  INVALID_RESPONSE_EXCEPTION;
                }
                if (exceptionStr.contains("Permission Denied Response")) {
                    return PERMISSION_DENIED_EXCEPTION;
                }
            }
        }

        return UNKNOWN_EXCEPTION;
    }
}
