/*
 * Handles taps on the burst-shot control inside the callback given to requestPermissions with
 * request code 2. The current burstCount picks the next mode. Both burst branches call
 * rebindCapture, while the return to single shot does not. Each branch then updates the icon, the
 * tip banner and three overlay views together. countDown reads the same burstCount to decide how
 * many shots to take.
 */
package com.pelretra.qaizakms.camera

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jj.camera.repeatstudy.R
import common.util.helper.PermissionHelper

/**
 * Each click steps the burst mode 1 → 5 → 10 → 1 by burstCount; any other state leaves mode and
 * views unchanged.
 */
class ContinuousModeClickHandler(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        PermissionHelper.requestPermissions(activity, PermissionHelper.getPermissions(), 2) {
            when (activity.burstCount) {
                1 -> {
                    activity.burstCount = 5
                    activity.rebindCapture()
                    val drawable = activity.resources.getDrawable(R.drawable.camera_continuous_5, null)
                    // setCompoundDrawables draws using the drawable's own bounds, so they are
                    // first set to its minimum size; without bounds the icon would not appear.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                    // Burst modes show the tip banner and hide the ll_shuiyin, ll_weizhi and
                    // home_camera_mark views; the 10 branch reverses all of these.
                    activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "5张连拍模式"
                    activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                    activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                }
                // Makes the same view changes as the 5-shot branch; only the count, the icon and
                // the tip text differ.
                5 -> {
                    activity.burstCount = 10
                    activity.rebindCapture()
                    val drawable = activity.resources.getDrawable(R.drawable.camera_continuous_10, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                    activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "10张连拍模式"
                    activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                    activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                }
                10 -> {
                    // Going back to single shot makes no rebindCapture call, hides the tip and clears
                    // its text.
                    activity.burstCount = 1
                    // single-shot icon
                    val drawable = activity.resources.getDrawable(2131558436, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                    activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                    // These visibilities are the exact inverse of the burst branches, restoring
                    // the views they hid.
                    activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                    activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
                }
            }
        }
    }
}
