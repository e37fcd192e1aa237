package lib.base.app.ui.util.permission

import android.content.pm.PackageManager

/** Hands the outcome of a runtime permission request to the screen that asked. */
object PermissionUtils {
    interface PermissionCallbacks {
        fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?)

        fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?)
    }

    /** The granted permissions go to [callbacks]' onPermissionsGranted, the denied ones to onPermissionsDenied. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, callbacks: PermissionCallbacks) {
        val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        val denied = permissions.filter { it !in granted }
        if (granted.isNotEmpty()) callbacks.onPermissionsGranted(requestCode, granted.toMutableList())
        if (denied.isNotEmpty()) callbacks.onPermissionsDenied(requestCode, denied.toMutableList())
    }
}
