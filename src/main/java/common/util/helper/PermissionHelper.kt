package common.util.helper

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import lib.check.util.PermissionChecker

// Runs the action at once when every permission is granted, else asks for the missing ones and
// runs it when the answer to that request code grants them all.
object PermissionHelper {
    private val pending = HashMap<Int, () -> Unit>()

    const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE

    fun getPermissions() = arrayOf(Manifest.permission.CAMERA)

    fun requiredPermissions() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, action: () -> Unit) {
        val missing = permissions.filterNot { PermissionChecker(activity).isGranted(it) }
        if (missing.isEmpty()) action() else {
            pending[requestCode] = action
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        val action = pending.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) action()
    }

    fun request(activity: Activity, permission: String, requestCode: Int, action: () -> Unit) =
        requestPermissions(activity, arrayOf(permission), requestCode, action)

    fun check(activity: Activity, action: () -> Unit) = request(activity, WRITE_EXTERNAL_STORAGE, 1, action)

    fun runWhenReady(activity: Activity, action: () -> Unit) {
        if (!activity.isFinishing) action()
    }
}
