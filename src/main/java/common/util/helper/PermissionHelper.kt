package common.util.helper

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import lib.check.util.PermissionChecker

// Runs the action at once when every permission is granted, else asks for the missing ones.
object PermissionHelper {
    const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE

    fun getPermissions() = arrayOf(Manifest.permission.CAMERA)

    fun requiredPermissions() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, action: () -> Unit) {
        val missing = permissions.filterNot { PermissionChecker(activity).isGranted(it) }
        if (missing.isEmpty()) action() else ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    fun request(activity: Activity, permission: String, requestCode: Int, action: () -> Unit) =
        requestPermissions(activity, arrayOf(permission), requestCode, action)

    fun check(activity: Activity, action: () -> Unit) = request(activity, WRITE_EXTERNAL_STORAGE, 1, action)

    fun runWhenReady(activity: Activity, action: () -> Unit) {
        if (!activity.isFinishing) action()
    }
}
