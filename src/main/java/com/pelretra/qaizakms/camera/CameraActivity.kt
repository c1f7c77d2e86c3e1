package com.pelretra.qaizakms.camera

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.pelretra.qaizakms.camera.sheet.StylePickerDialog
import com.app.main.base.BaseActivity
import com.jj.camera.repeatstudy.R
import com.osifnf.ajzksm.CameraListener
import kotlin.jvm.internal.Ref
import lib.check.util.PermissionChecker
import app.ui.dialog.LocationDialog
import common.util.helper.PermissionHelper
import kotlinx.coroutines.launch
import lib.toast.util.ToastHelper
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraActivity : BaseActivity() {

    // targetRotation is the frame width in px and displayRotation the full screen height; the
    // ratio switcher builds every frame size from them.
    var targetRotation = 0
    var displayRotation = 0
    val standardRatio = 4 / 3f
    val wideRatio = 16 / 9f
    var targetResolution = Size(0, 0)
    // Burst count: 1, 5 or 10 shots a second apart per shutter tap.
    var cameraState = 1
    // Jigsaw mode.
    var isCapturing = false
    var listener: CameraListener? = null
    var cameraPresenter: StylePickerDialog? = null
    private val markWidth = Ref.IntRef()
    private val markHeight = Ref.IntRef()
    private var cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null

    override fun getLayoutId() = R.layout.activity_camera

    override fun initView() {
        targetRotation = resources.displayMetrics.widthPixels
        displayRotation = resources.displayMetrics.heightPixels
        setTargetResolution2(Size(targetRotation, (standardRatio * targetRotation).toInt()))
        configureCamera()
        bind(R.id.home_camera_image_proportion, AspectRatioSwitcher(this))
        bind(R.id.home_camera_image_continuous, ContinuousModeClickHandler(this))
        bind(R.id.home_camera_image_jigsaw, PermissionGrantedSetup(this))
        bind(R.id.home_camera_jigsaw_return, PermissionGrantedSetup(this))
        bind(R.id.ll_shuiyin, ShowModeDialogAction(this))
        bind(R.id.ll_weizhi, WatermarkVisibilityAction(this))
        bind(R.id.home_camera_switch, PermissionRetryAction(this))
        bind(R.id.home_camera_image_palaces) {
            startActivity(Intent(this, ChoosePictureTTBaseActivity::class.java).putExtra("isCameraToGallery", true))
        }
        bind(R.id.home_camera_take) {
            if (!PermissionChecker(this).isGranted(Manifest.permission.CAMERA)) {
                switchCamera(0, true)
            } else {
                findViewById<View>(R.id.home_camera_take).isEnabled = false
                lifecycleScope.launch {
                    countDown(this@CameraActivity)
                    saveToAlbum(this@CameraActivity)
                }
            }
        }
        if (PermissionChecker(this).isGranted(Manifest.permission.CAMERA)) stopCamera()
    }

    private fun bind(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    fun setTargetResolution2(size: Size) {
        targetResolution = size
    }

    // Sizes the preview and the watermark frame to the chosen ratio.
    fun configureCamera() {
        markWidth.element = targetResolution.width
        markHeight.element = targetResolution.height
        for (id in intArrayOf(R.id.home_camera_previewView, R.id.home_camera_mark)) {
            val view = findViewById<View>(id)
            view.layoutParams = view.layoutParams.apply {
                width = targetResolution.width
                height = targetResolution.height
            }
        }
    }

    // (Re)binds the preview at the current size and lens; the capture is bound on the first shot.
    fun stopCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            val provider = future.get()
            cameraProvider = provider
            provider.unbindAll()
            imageCapture = null
            val preview = Preview.Builder().setTargetResolution(targetResolution).build()
            provider.bindToLifecycle(this, cameraSelector, preview)
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    // The no-permission branch: asks for the camera.
    fun switchCamera(requestCode: Int, request: Boolean) {
        if (request) ActivityCompat.requestPermissions(this, PermissionHelper.getPermissions(), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val camera = permissions.indexOf(Manifest.permission.CAMERA)
        if (camera >= 0 && grantResults.getOrNull(camera) == PackageManager.PERMISSION_GRANTED) stopCamera()
    }

    fun setAttemptCount(count: Int) {
        cameraState = count
    }

    // Entering a burst mode rebinds the capture for fast shots.
    fun takePhoto() {
        unbindCamera()
        bindCapture()
    }

    private fun bindCapture() = ImageCapture.Builder()
        .setCaptureMode(if (cameraState > 1) ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY else ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
        .setTargetResolution(targetResolution)
        .build()
        .also {
            imageCapture = it
            cameraProvider?.bindToLifecycle(this, cameraSelector, it)
        }

    // Shot number index of the count-down: written to a file, then added to the album.
    fun setZoomLevel(index: Int) {
        // From Android 10 the album takes the photo through MediaStore; before, by its path.
        val dir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cacheDir else File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.app_name))
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}_$index.jpg")
        val metadata = ImageCapture.Metadata().apply { isReversedHorizontal = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA }
        val options = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()
        (imageCapture ?: bindCapture()).takePicture(options, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(output: ImageCapture.OutputFileResults) = addToAlbum(file)

            override fun onError(exc: ImageCaptureException) = ToastHelper.show(exc.message)
        })
    }

    // Draws the shown watermark onto the photo and adds a MediaStore row for it.
    private fun addToAlbum(file: File) {
        val mark = findViewById<FrameLayout>(R.id.home_camera_mark)
        val photo = BitmapFactory.decodeFile(file.path)?.copy(Bitmap.Config.ARGB_8888, true)
        if (photo != null && mark.isShown && mark.childCount > 0 && mark.width > 0 && mark.height > 0) {
            Canvas(photo).apply {
                scale(photo.width / mark.width.toFloat(), photo.height / mark.height.toFloat())
                mark.draw(this)
            }
            FileOutputStream(file).use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.name)
            put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + getString(R.string.app_name))
            } else {
                put(MediaStore.Images.ImageColumns.DATA, file.path)
            }
        }
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
            file.delete()
        }
    }

    // After the shots: the shutter takes taps again.
    fun reopenCamera() {
        findViewById<View>(R.id.home_camera_take).isEnabled = true
    }

    fun unbindCamera() {
        imageCapture?.let { cameraProvider?.unbind(it) }
        imageCapture = null
    }

    // Jigsaw mode (1) has no shutter: its picture is joined from the album.
    fun setRetryCount(count: Int) {
        findViewById<View>(R.id.home_camera_take).visibility = if (count == 1) View.GONE else View.VISIBLE
    }

    fun toggleCamera() {
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        stopCamera()
    }

    // Puts the chosen style's watermark into home_camera_mark, draggable inside it.
    fun toggleFlash() {
        val mode = listener ?: return
        val mark = findViewById<FrameLayout>(R.id.home_camera_mark)
        mark.removeAllViews()
        val watermark = TextView(this).apply {
            text = mode.name + "\n" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
            setTextColor(ContextCompat.getColor(context, R.color.watermark_text))
            setBackgroundColor(ContextCompat.getColor(context, R.color.watermark_back))
            setPadding(16, 8, 16, 8)
            setOnTouchListener(DragTouchListener(markWidth, markHeight, this@CameraActivity))
        }
        mark.addView(watermark, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = mode.left
            topMargin = mode.top
        })
    }

    // Location granted: the watermark is drawn again with the current time.
    fun resetCamera() = toggleFlash()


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
