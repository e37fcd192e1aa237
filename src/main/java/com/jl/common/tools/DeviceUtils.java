/*
 * Reads most identifiers on demand from Settings, TelephonyManager or the network interfaces. Only
 * the OAID, supplied from outside through setOAID, and one random UUID made for each process are
 * kept in static fields.
 */
package com.jl.common.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/** Device identifiers sent with each report; an id the system withholds is sent as "". */
public final class DeviceUtils {

    /**
     * Made when the class loads, so each process start gives a new value.
     */
    private static final String UUID_TEXT = UUID.randomUUID().toString();
    /**
     * volatile, so a value set on one thread is seen by readers on other threads. It holds ""
     * until setOAID runs.
     */
    private static volatile String oaid = "";

    private DeviceUtils() {
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // Falls back to the UUID for this process, so the result can differ between runs on the
        // same device.
        return TextUtils.isEmpty(androidId) ? getUUID() : androidId;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0 counts, and the first one with a hardware address
                // is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Bytes {0x0A, 0x1B} build "0A:1B:", and the trailing colon is then cut to
                    // give "0A:1B".
                    builder.append(String.format("%02X:", b));
                }
                return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
            }
        } catch (SocketException e) {
            Logger.warning(Logger.TOOLS_TAG, "Read mac address fail", e);
        }
        return "";
    }

    public static String getUUID() {
        return UUID_TEXT;
    }

    public static String getOAID() {
        return oaid;
    }

    public static void setOAID(String value) {
        oaid = value == null ? "" : value;
    }
}
