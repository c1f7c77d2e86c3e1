package com.pelretra.qaizakms.camera

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelretra.qaizakms.camera.sheet.StylePickerDialog
import com.app.main.base.BaseActivity
import com.jj.camera.repeatstudy.R
import com.shared.model.CameraListener
import kotlin.jvm.internal.Ref
import common.permission.checker.PermissionChecker
import app.ui.dialog.LocationDialog
import common.util.helper.PermissionHelper

class CameraActivity : BaseActivity() {

    inner class PermissionGrantedSetup(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            val permissionChecker = PermissionChecker(activity)
            if (permissionChecker.isGranted(Manifest.permission.CAMERA)) {
                // Flips between jigsaw and normal capture. Everything below rebuilds the controls
                // for the new state.
                isCapturing = !isCapturing
                setAttemptCount(1)
                var drawable = resources.getDrawable(2131558436, null)
                // setCompoundDrawables draws using the drawable's own bounds, so they must be set
                // first or the icon has no size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                // Jigsaw mode hides the watermark overlay and the watermark and location rows.
                // Normal mode shows them again.
                if (isCapturing) {
                    // 拼图
                    setRetryCount(1)
                    drawable = resources.getDrawable(2131558439, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, drawable, null, null)
                    findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.GONE
                    drawable = resources.getDrawable(2131558445, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
                    findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                } else {
                    // 不拼图
                    setRetryCount(0)
                    drawable = resources.getDrawable(2131558445, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, drawable, null, null)
                    findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE
                    findViewById<ImageView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
                }
                stopCamera()
            } else {
                switchCamera(0, true)
            }
        }
    }

    inner class WatermarkVisibilityAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            // 查看 水印 选择 是否为 null
            if (listener != null) {
                // 如果 不为null 那么 查看水印 是否 是展示的
                if (findViewById<FrameLayout>(R.id.home_camera_mark).visibility == View.VISIBLE) {
                    // Request code 3, with ClearWatermarkAction as the follow-up.
                    PermissionHelper.requestPermissions(activity, PermissionHelper.requiredPermissions(), 3, ClearWatermarkAction(activity))
                    return
                }
            }
            LocationDialog(activity).show()
        }
    }

    inner class ClearWatermarkAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            resetCamera()
        }
    }

    // Drags the watermark inside the container bounds and stores its position on the selected mode.
    class DragTouchListener(private val containerWidth: Ref.IntRef, private val containerHeight: Ref.IntRef, private val activity: CameraActivity) : View.OnTouchListener {
        var lastX: Int = 0
        var lastY: Int = 0
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Raw screen coordinates are used because the view moves under the finger, and
                    // view-relative coordinates would shift with each layout change.
                    val dx = event.rawX.toInt() - lastX
                    val dy = event.rawY.toInt() - lastY
                    // The last point is updated on every move, so each delta covers only the step
                    // since the previous event.
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                    val params = v.layoutParams
                    if (params is ViewGroup.MarginLayoutParams) {
                        var top = params.topMargin
                        var left = params.leftMargin
                        left += dx
                        when {
                            left < 0 -> params.leftMargin = 0
                            // Clamp so the watermark stays inside the container. For example, with
                            // a 1080 px wide container and a 300 px wide watermark, the left
                            // margin stays between 0 and 780.
                            left > containerWidth.element - v.measuredWidth -> params.leftMargin =
                                containerWidth.element - v.measuredWidth

                            else -> params.leftMargin = left
                        }
                        top += dy
                        when {
                            top < 0 -> params.topMargin = 0
                            top > containerHeight.element - v.measuredHeight -> params.topMargin =
                                containerHeight.element - v.measuredHeight

                            else -> params.topMargin = top
                        }
                        // A drag assumes a mode has been selected. The clamped margins are stored
                        // on it so the position is kept, and listener must be non-null here.
                        activity.listener!!.left = params.leftMargin
                        activity.listener!!.top = params.topMargin
                        v.layoutParams = params
                    }
                }
            }
            // Every event is consumed, including ACTION_DOWN; without that, the MOVE events would
            // not reach this listener.
            return true
        }
    }

    class PermissionRetryAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            val permissionChecker = PermissionChecker(activity)
            if (permissionChecker.isGranted(Manifest.permission.CAMERA)) {
                activity.toggleCamera()
            } else {
                activity.switchCamera(0, true)
            }
        }
    }

    class ShowModeDialogAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            // The dialog is created once and reused, so the selection listener is attached only
            // one time.
            if (activity.cameraPresenter == null) {
                activity.cameraPresenter = StylePickerDialog(activity)
                activity.cameraPresenter?.setOnStyleSelectListener(ModeSelectionListener(activity))
            }
            activity.cameraPresenter?.show()
        }
    }

    class ModeSelectionListener(private val activity: CameraActivity) : StylePickerDialog.OnStyleSelectListener {
        override fun onClear() {
            // Clearing drops the selected mode and removes the overlay views, which leaves the
            // mark container empty.
            activity.listener = null
            activity.findViewById<FrameLayout>(R.id.home_camera_mark)
                .removeAllViews()
        }

        // 这里是 选择各种水印
        override fun onStyleSelected(mode: CameraListener) {
            // The selection is applied through runWhenReady, not directly.
            PermissionHelper.runWhenReady(activity, ModeSelectedAction(activity, mode))
        }
    }

    class ModeSelectedAction(private val activity: CameraActivity, private val mode: CameraListener) : () -> Unit {
        override fun invoke() {
            activity.listener = mode
            activity.toggleFlash()
            // The dialog is dismissed only after the new mode has been applied.
            activity.cameraPresenter?.dismiss()
        }
    }
}
