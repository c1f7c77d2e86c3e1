package common.ext.core

import android.Manifest
import android.app.Activity
import common.util.helper.PermissionHelper

fun withPermission(activity: Activity, action: () -> Unit) =
    PermissionHelper.request(activity, Manifest.permission.CAMERA, 1, action)
