package app.main.common

/** A page told of the outcome of the runtime permissions it asked for. */
interface PermissionCallback {
    fun onPermissionsDenied(perms: MutableList<String>)

    fun onPermissionsGranted(perms: MutableList<String>) {}
}
