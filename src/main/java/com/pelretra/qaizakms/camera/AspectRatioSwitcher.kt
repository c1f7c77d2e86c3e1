/*
 * Cycles the camera's target resolution through four shapes on each call, chosen from the current
 * target height, and sets the proportion label to match. It then reconfigures the camera and
 * rebinds the preview. targetResolution is the only state read and written here, so each call
 * continues the cycle from the value the previous call stored.
 */
package com.pelretra.qaizakms.camera

import android.Manifest
import android.util.Size
import android.widget.TextView
import com.jj.camera.repeatstudy.R
import lib.check.util.PermissionChecker

class AspectRatioSwitcher(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        if (PermissionChecker(activity).isGranted(Manifest.permission.CAMERA)) {
            // The order runs 3:4 → 1:1 → 9:16 → full → 3:4. A full-screen height that equals none
            // of the three products falls to else and restarts at 3:4. Each branch recomputes its
            // product with the same toInt truncation used when it was stored, so the equality
            // holds.
            when (activity.targetResolution.height) {
                (activity.standardRatio * activity.screenWidth).toInt() -> {
                    activity.targetResolution = Size(activity.screenWidth, activity.screenWidth)
                    activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "1:1"
                }
                activity.screenWidth -> {
                    activity.targetResolution = Size(activity.screenWidth, (activity.wideRatio * activity.screenWidth).toInt())
                    activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "9:16"
                }
                (activity.wideRatio * activity.screenWidth).toInt() -> {
                    activity.targetResolution = Size(activity.screenWidth, activity.screenHeight)
                    activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "full"
                }
                else -> {
                    activity.targetResolution = Size(activity.screenWidth, (activity.standardRatio * activity.screenWidth).toInt())
                    activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "3:4"
                }
            }
            activity.configureCamera()
            activity.bindPreview()
        } else {
            // Without camera permission the ratio stays unchanged and requestCameraPermission runs
            // instead.
            activity.requestCameraPermission(0, true)
        }
    }
}
