package platform.framework.base.service.device

import android.os.Build

/** Facts about this device that requests send. */
object DeviceInfo {
    /** The device's model name (the login requests' dev_name). */
    @JvmField
    val devName: String = Build.MODEL
}
