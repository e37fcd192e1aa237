/*
 * Gathers the device, app and channel parameters sent with every report to the server. Subclasses
 * add their own fields and call this constructor first. All values are read once, at construction,
 * from IdKeeper.INSTANCE and the device utilities, so a request carries the state of the moment it
 * was built. Each @RequestParam gives the parameter key for its field.
 */
package com.galveno.jldata.server;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galveno.jldata.proxy.IdKeeper;
import com.jl.common.request.RequestParam;
import com.jl.common.request.RequestTools;
import com.jl.common.tools.DeviceUtils;
import com.jl.common.tools.NetworkUtils;
import com.jl.common.tools.Util;

public abstract class BaseRequest extends RequestTools {
    @RequestParam("client_os")
    public final String clientOs;
    @RequestParam("cid")
    public final String cid;
    @RequestParam("pid")
    public final String pid;
    @RequestParam("gid")
    public final String gid;
    @RequestParam("configured_gid")
    public final String configureGid;
    @RequestParam("app_ver")
    public final String appVersion;
    @RequestParam("ver_code")
    public final String versionCode;
    @RequestParam("os_ver")
    public final String androidVersion;
    @RequestParam("sdk_ver")
    public final String sdkVersion;
    @RequestParam("dev_id")
    public final String deviceId;
    @RequestParam("imei")
    public final String imei;
    @RequestParam("mac")
    public final String mac;
    @RequestParam("refer")
    public final String refer;
    @RequestParam("android_id")
    public final String androidId;
    @RequestParam("idfa")
    public final String idfa;
    @RequestParam("package_name")
    public final String packageName;
    @RequestParam("network")
    public final String network;
    @RequestParam("brand")
    public final String brand;
    @RequestParam("model")
    public final String model;
    @RequestParam("oaid")
    public final String oaid;

    public BaseRequest(Context context) {
        // The client OS code is fixed at "2" for every request built here.
        clientOs = "2";
        // The channel and game identifiers come from the shared IdKeeper singleton, so whatever it
        // holds when the request is built is what gets sent.
        final IdKeeper idKeeper = IdKeeper.INSTANCE;
        configureGid = idKeeper.configuredGid;
        gid = idKeeper.gid;
        pid = idKeeper.pid;
        cid = idKeeper.cid;
        refer = idKeeper.refer;
        versionCode = String.valueOf(Util.getVersionCode(context));
        androidVersion = String.valueOf(Util.getCurrentAndroidVersion());
        appVersion = String.valueOf(Util.getVersionName(context));
        sdkVersion = Util.getSdkVersion();
        deviceId = DeviceUtils.getDeviceId(context);
        imei = DeviceUtils.getIMEI(context);
        final String macAddresss = DeviceUtils.getMacAddress(context);
        // When the MAC address is null or empty, a value from DeviceUtils.getUUID is sent as mac
        // instead.
        mac = TextUtils.isEmpty(macAddresss) ? DeviceUtils.getUUID() : macAddresss;
        androidId = DeviceUtils.getAndroidId(context);
        // The idfa parameter is always sent as an empty string.
        idfa = "";
        packageName = Util.getPackageName(context);
        network = NetworkUtils.getNetworkType(context);
        brand = Build.BRAND;
        model = Build.MODEL;
        oaid = DeviceUtils.getOAID();
    }
}
