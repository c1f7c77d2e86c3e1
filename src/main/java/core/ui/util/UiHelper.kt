/*
 * Gates UI actions. requireLogin runs its block only when the user is logged in and otherwise
 * opens the login screen. checkPermission hands its block to PermissionHelper with a camera and
 * storage request.
 */
package core.ui.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import com.quararo.account.login.LoginActivity
import common.ext.util.isLoggedIn
import common.ext.util.showTopBar
import common.util.helper.PermissionHelper

object UiHelper {
    fun requireLogin(activity: Activity, block: () -> Unit) {
        // When the user is not logged in, the block is dropped and does not run after login.
        if (isLoggedIn()) block() else activity.startActivity(Intent(activity, LoginActivity::class.java))
    }

    fun checkPermission(activity: Activity, block: () -> Unit) = PermissionHelper.requestPermissions(
        activity, arrayOf(Manifest.permission.CAMERA, PermissionHelper.WRITE_EXTERNAL_STORAGE), 1, block)

    fun applyImmersive(activity: Activity, view: View) = activity.showTopBar(view)
}
