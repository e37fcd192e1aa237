/*
 * Event request whose public fields are sent under the names given in their @RequestParam
 * annotations. The constructor passes an empty string to the superclass and fills every field
 * through fresh. fresh copies gid, pid, cid and refer from IdKeeper and reads the app versions,
 * device identifiers, package name and Build brand and model.
 */
package com.galveno.jldata;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galveno.jldata.proxy.IdKeeper;
import com.jl.common.event.EventRequest;
import com.jl.common.request.RequestParam;
import com.jl.common.tools.DeviceUtils;
import com.jl.common.tools.Util;

public class JLEventRequest extends EventRequest {

    @RequestParam("gid")         public String gid;
    @RequestParam("pid")         public String pid;
    @RequestParam("cid")         public String cid;
    @RequestParam("refer")       public String refer;
    @RequestParam("client_os")   public String clientOs;
    @RequestParam("ver_code")    public String versionCode;
    @RequestParam("os_ver")      public String androidVersion;
    @RequestParam("app_ver")     public String appVersion;
    @RequestParam("sdk_ver")     public String sdkVersion;
    @RequestParam("dev_id")      public String deviceId;
    @RequestParam("imei")        public String imei;
    @RequestParam("mac")         public String mac;
    @RequestParam("android_id")  public String androidId;
    @RequestParam("package_name")public String packageName;
    @RequestParam("brand")       public String brand;
    @RequestParam("model")       public String model;
    @RequestParam("oaid")        public String oaid;

    public JLEventRequest(Context context) {
        super("");

        fresh(context);
    }

    /**
     * Values are read at each call, so IdKeeper ids set after construction appear only after fresh
     * runs again.
     */
    @Override
    public void fresh(Context context) {
        // client_os and sdk_ver are fixed literals, not read from the device.
        clientOs = "2";
        gid = IdKeeper.INSTANCE.gid;
        pid = IdKeeper.INSTANCE.pid;

        cid = IdKeeper.INSTANCE.cid;
        refer = IdKeeper.INSTANCE.refer;
        versionCode = String.valueOf(Util.getVersionCode(context));
        androidVersion = String.valueOf(Util.getCurrentAndroidVersion());
        appVersion = String.valueOf(Util.getVersionName(context));
        sdkVersion = "1.0";
        deviceId = DeviceUtils.getDeviceId(context);
        imei = DeviceUtils.getIMEI(context);
        String macAddress = DeviceUtils.getMacAddress(context);
        // When no MAC address comes back, a UUID from DeviceUtils is stored in mac instead.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = DeviceUtils.getUUID();
        }

        mac = macAddress;
        androidId = DeviceUtils.getAndroidId(context);
        packageName = Util.getPackageName(context);
        brand = Build.BRAND;
        model = Build.MODEL;

        oaid = DeviceUtils.getOAID();
    }
}
