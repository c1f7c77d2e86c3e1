/*
 * Runs a CameraX screen that sizes the preview and the watermark frame from the screen width,
 * binds a preview, and binds an ImageCapture only when a shot needs one or rebindCapture asks for
 * it. Each shot is written to a file, the visible watermark overlay is painted onto it at the
 * photo's scale, and a MediaStore row is added for it. Click actions are small function objects
 * bound to views, and most of them check the camera permission first and otherwise request it. The
 * drag listener and showWatermark share the watermark position through IntRef sizes and the
 * selected style's left and top. Because bindPreview unbinds everything and clears imageCapture,
 * any lens or mode change makes the next shot build a fresh capture.
 */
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

/**
 * Holds the camera state that the nested action classes read and change through the activity
 * reference they are given.
 */
class CameraActivity : BaseActivity() {

    // The ratio switcher builds every frame size from the screen's width and height in px.
    var screenWidth = 0
    var screenHeight = 0
    /**
     * Height over width for the default frame, so a 1080 px wide screen gets a 1080 x 1440 target.
     */
    val standardRatio = 4 / 3f
    val wideRatio = 16 / 9f
    /**
     * Stays 0 x 0 until initView computes it, so configureCamera and any binding must not run
     * before that.
     */
    var targetResolution = Size(0, 0)
    // Burst count: 1, 5 or 10 shots a second apart per shutter tap.
    var burstCount = 1
    // Jigsaw mode.
    var isJigsawMode = false
    var selectedStyle: CameraListener? = null
    var stylePicker: StylePickerDialog? = null
    /**
     * Boxed ints let DragTouchListener see later frame sizes written by configureCamera without
     * being recreated.
     */
    private val markWidth = Ref.IntRef()
    private val markHeight = Ref.IntRef()
    /**
     * Toggled by toggleCamera and compared in takeShot to decide whether the saved photo is
     * mirrored.
     */
    private var cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Null means no capture use case is bound, and takeShot then builds and binds one on demand.
     */
    private var imageCapture: ImageCapture? = null

    override fun getLayoutId() = R.layout.activity_camera

    override fun initView() {
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels
        targetResolution = Size(screenWidth, (standardRatio * screenWidth).toInt())
        // Must follow the targetResolution assignment, since it copies that size into the views
        // and the drag bounds.
        configureCamera()
        bind(R.id.home_camera_image_proportion, AspectRatioSwitcher(this))
        bind(R.id.home_camera_image_continuous, ContinuousModeClickHandler(this))
        bind(R.id.home_camera_image_jigsaw, JigsawToggleAction(this))
        bind(R.id.home_camera_jigsaw_return, JigsawToggleAction(this))
        bind(R.id.ll_shuiyin, ShowModeDialogAction(this))
        bind(R.id.ll_weizhi, LocationRowAction(this))
        bind(R.id.home_camera_switch, SwitchLensAction(this))
        bind(R.id.home_camera_image_palaces) {
            startActivity(Intent(this, ChoosePictureTTBaseActivity::class.java).putExtra("isCameraToGallery", true))
        }
        bind(R.id.home_camera_take) {
            if (!PermissionChecker(this).isGranted(Manifest.permission.CAMERA)) {
                requestCameraPermission(0, true)
            } else {
                // The shutter is disabled before the coroutine starts so repeated taps cannot
                // start overlapping shot sequences; enableShutter turns it back on.
                findViewById<View>(R.id.home_camera_take).isEnabled = false
                // Both steps run in order inside lifecycleScope, so they stop with the activity's
                // lifecycle.
                lifecycleScope.launch {
                    countDown(this@CameraActivity)
                    saveToAlbum(this@CameraActivity)
                }
            }
        }
        // Without the permission the preview is bound later, from onRequestPermissionsResult.
        if (PermissionChecker(this).isGranted(Manifest.permission.CAMERA)) bindPreview()
    }

    /**
     * The action classes implement () -> Unit, so they can be passed here just like lambdas.
     */
    private fun bind(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    // Sizes the preview and the watermark frame to the chosen ratio.
    fun configureCamera() {
        markWidth.element = targetResolution.width
        markHeight.element = targetResolution.height
        // Both views get the same size so the overlay sits exactly over the preview, which
        // addToAlbum relies on when it scales the overlay to the photo.
        for (id in intArrayOf(R.id.home_camera_previewView, R.id.home_camera_mark)) {
            val view = findViewById<View>(id)
            // Assigning layoutParams back, rather than only mutating them, is what makes the view
            // request a new layout.
            view.layoutParams = view.layoutParams.apply {
                width = targetResolution.width
                height = targetResolution.height
            }
        }
    }

    // (Re)binds the preview at the current size and lens; the capture is bound on the first shot.
    fun bindPreview() {
        val future = ProcessCameraProvider.getInstance(this)
        // The provider future completes asynchronously, and the listener runs on the main executor
        // so it can touch views and bind to the lifecycle.
        future.addListener({
            val provider = future.get()
            cameraProvider = provider
            // unbindAll also drops any bound ImageCapture, so imageCapture is cleared to stop
            // takeShot from using an unbound instance.
            provider.unbindAll()
            imageCapture = null
            val preview = Preview.Builder().setTargetResolution(targetResolution).build()
            provider.bindToLifecycle(this, cameraSelector, preview)
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    // The no-permission branch: asks for the camera.
    fun requestCameraPermission(requestCode: Int, request: Boolean) {
        // Requests the whole set from PermissionHelper.getPermissions, not only the camera; with
        // request false nothing happens.
        if (request) ActivityCompat.requestPermissions(this, PermissionHelper.getPermissions(), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera's own entry is checked; getOrNull covers an empty grantResults, which a
        // cancelled request can produce.
        val camera = permissions.indexOf(Manifest.permission.CAMERA)
        if (camera >= 0 && grantResults.getOrNull(camera) == PackageManager.PERMISSION_GRANTED) bindPreview()
    }

    // Entering a burst mode rebinds the capture for fast shots.
    fun rebindCapture() {
        unbindCamera()
        bindCapture()
    }

    /**
     * A burst count above 1 picks low-latency capture and a single shot picks maximum quality, so
     * 5 gives MINIMIZE_LATENCY and 1 gives MAXIMIZE_QUALITY.
     */
    private fun bindCapture() = ImageCapture.Builder()
        .setCaptureMode(if (burstCount > 1) ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY else ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
        .setTargetResolution(targetResolution)
        .build()
        .also {
            imageCapture = it
            // If the provider has not arrived yet, the capture is stored but not bound to the
            // camera.
            cameraProvider?.bindToLifecycle(this, cameraSelector, it)
        }

    // Shot number index of the count-down: written to a file, then added to the album.
    fun takeShot(index: Int) {
        // From Android 10 the album takes the photo through MediaStore; before, by its path.
        val dir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cacheDir else File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.app_name))
        // Creates the DCIM subfolder named after the app, or the cache dir, if it does not exist
        // yet.
        dir.mkdirs()
        // The shot index keeps burst files distinct even within the same millisecond, as in
        // <millis>_3.jpg.
        val file = File(dir, "${System.currentTimeMillis()}_$index.jpg")
        // Front-camera shots are flipped horizontally so the saved photo matches the mirrored
        // preview.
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
        // decodeFile returns an immutable bitmap, or null on failure, and Canvas needs a mutable
        // copy; a null photo skips the watermark but the row is still added.
        val photo = BitmapFactory.decodeFile(file.path)?.copy(Bitmap.Config.ARGB_8888, true)
        // The overlay is skipped when it is hidden (jigsaw mode), empty, or not yet laid out,
        // which would give a zero divisor.
        if (photo != null && mark.isShown && mark.childCount > 0 && mark.width > 0 && mark.height > 0) {
            Canvas(photo).apply {
                // Maps overlay pixels to photo pixels: a 3000 x 4000 photo over a 1080 x 1440
                // frame scales by about 2.78, so a watermark at left 100 lands near 278.
                scale(photo.width / mark.width.toFloat(), photo.height / mark.height.toFloat())
                mark.draw(this)
            }
            // Overwrites the captured file in place with the watermarked JPEG at quality 95.
            FileOutputStream(file).use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.name)
            put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
            // From Android 10 MediaStore places the new file under RELATIVE_PATH; before that,
            // DATA points the row at the file already written to DCIM.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + getString(R.string.app_name))
            } else {
                put(MediaStore.Images.ImageColumns.DATA, file.path)
            }
        }
        // If the insert fails, nothing more is done and the captured file stays where it was
        // written.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The cached bytes are copied into the MediaStore entry, and the cache copy is then
            // deleted.
            contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
            file.delete()
        }
    }

    // After the shots: the shutter takes taps again.
    fun enableShutter() {
        findViewById<View>(R.id.home_camera_take).isEnabled = true
    }

    fun unbindCamera() {
        // Only the capture use case is unbound, so the preview keeps running.
        imageCapture?.let { cameraProvider?.unbind(it) }
        imageCapture = null
    }

    // Jigsaw mode (1) has no shutter: its picture is joined from the album.
    fun setShutterMode(mode: Int) {
        findViewById<View>(R.id.home_camera_take).visibility = if (mode == 1) View.GONE else View.VISIBLE
    }

    fun toggleCamera() {
        // Any selector other than the default back one switches to back, so this always alternates
        // between the two defaults.
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        // Rebinding also drops the capture use case, so the next shot binds one for the new lens.
        bindPreview()
    }

    // Puts the chosen style's watermark into home_camera_mark, draggable inside it.
    fun showWatermark() {
        // With no style selected nothing changes and any existing overlay is left as it is.
        val mode = selectedStyle ?: return
        val mark = findViewById<FrameLayout>(R.id.home_camera_mark)
        // Clears the previous watermark so the frame holds only one child.
        mark.removeAllViews()
        val watermark = TextView(this).apply {
            // The time is formatted when the watermark is built, so redrawWatermark refreshes it
            // to the current minute.
            text = mode.name + "\n" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
            setTextColor(ContextCompat.getColor(context, R.color.watermark_text))
            setBackgroundColor(ContextCompat.getColor(context, R.color.watermark_back))
            setPadding(16, 8, 16, 8)
            // Gets the shared IntRefs, so dragging is bounded by the frame size set in
            // configureCamera.
            setOnTouchListener(DragTouchListener(markWidth, markHeight, this@CameraActivity))
        }
        mark.addView(watermark, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Restores the position that DragTouchListener last saved on the selected style.
            leftMargin = mode.left
            topMargin = mode.top
        })
    }

    // Location granted: the watermark is drawn again with the current time.
    fun redrawWatermark() = showWatermark()


    /**
     * Flips jigsaw mode, resets the burst count to 1, and swaps icons and visibilities for the new
     * mode before rebinding the preview.
     */
    inner class JigsawToggleAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            val permissionChecker = PermissionChecker(activity)
            if (permissionChecker.isGranted(Manifest.permission.CAMERA)) {
                isJigsawMode = !isJigsawMode
                burstCount = 1
                var drawable = resources.getDrawable(2131558436, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                // Clears the burst hint, since entering or leaving jigsaw mode always resets the
                // burst count.
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                if (isJigsawMode) {
                    // 拼图
                    setShutterMode(1)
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
                    // A hidden frame also makes addToAlbum skip painting the watermark.
                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                } else {
                    // 不拼图
                    setShutterMode(0)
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
                // Rebinding clears imageCapture, so a capture built for burst mode is not reused.
                bindPreview()
            } else {
                requestCameraPermission(0, true)
            }
        }
    }

    /**
     * With a style chosen and its frame visible, this goes through a permission request with code
     * 3 that redraws the watermark; in every other case it opens LocationDialog.
     */
    inner class LocationRowAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            // 查看 水印 选择 是否为 null
            if (selectedStyle != null) {
                // 如果 不为null 那么 查看水印 是否 是展示的
                if (findViewById<FrameLayout>(R.id.home_camera_mark).visibility == View.VISIBLE) {
                    // Request code 3, with RedrawWatermarkAction as the follow-up.
                    PermissionHelper.requestPermissions(activity, PermissionHelper.requiredPermissions(), 3, RedrawWatermarkAction(activity))
                    // Returning here keeps LocationDialog from opening on top of the permission
                    // flow.
                    return
                }
            }
            LocationDialog(activity).show()
        }
    }

    inner class RedrawWatermarkAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            redrawWatermark()
        }
    }

    // Drags the watermark inside the container bounds and stores its position on the selected mode.
    class DragTouchListener(private val containerWidth: Ref.IntRef, private val containerHeight: Ref.IntRef, private val activity: CameraActivity) : View.OnTouchListener {
        /**
         * Raw screen coordinates keep the deltas steady while the view itself moves under the
         * finger.
         */
        var lastX: Int = 0
        var lastY: Int = 0
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Per-event deltas: moving from raw x 400 to 412 shifts the left margin by 12.
                    val dx = event.rawX.toInt() - lastX
                    val dy = event.rawY.toInt() - lastY
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                    val params = v.layoutParams
                    if (params is ViewGroup.MarginLayoutParams) {
                        var top = params.topMargin
                        var left = params.leftMargin
                        left += dx
                        when {
                            left < 0 -> params.leftMargin = 0
                            // Keeps the watermark inside the frame: a 1080 px wide frame and a 300
                            // px wide view cap the left margin at 780.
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
                        // on it so the position is kept, and selectedStyle must be non-null here.
                        activity.selectedStyle!!.left = params.leftMargin
                        activity.selectedStyle!!.top = params.topMargin
                        // Assigning the params back applies the new margins with a relayout.
                        v.layoutParams = params
                    }
                }
            }
            // Returning true consumes the gesture so MOVE events keep arriving after DOWN.
            return true
        }
    }

    /**
     * Nested without inner, so it reaches the activity only through the reference it is given.
     */
    class SwitchLensAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            val permissionChecker = PermissionChecker(activity)
            if (permissionChecker.isGranted(Manifest.permission.CAMERA)) {
                activity.toggleCamera()
            } else {
                activity.requestCameraPermission(0, true)
            }
        }
    }

    class ShowModeDialogAction(private val activity: CameraActivity) : () -> Unit {
        override fun invoke() {
            // The dialog and its listener are built once and reused on later taps.
            if (activity.stylePicker == null) {
                activity.stylePicker = StylePickerDialog(activity)
                activity.stylePicker?.setOnStyleSelectListener(ModeSelectionListener(activity))
            }
            activity.stylePicker?.show()
        }
    }

    class ModeSelectionListener(private val activity: CameraActivity) : StylePickerDialog.OnStyleSelectListener {
        override fun onClear() {
            // Clearing the style also empties the frame, so the next shot has no watermark painted
            // on it.
            activity.selectedStyle = null
            activity.findViewById<FrameLayout>(R.id.home_camera_mark)
                .removeAllViews()
        }

        // 这里是 选择各种水印
        override fun onStyleSelected(mode: CameraListener) {
            // The chosen style is applied through PermissionHelper.runWhenReady as a
            // ModeSelectedAction.
            PermissionHelper.runWhenReady(activity, ModeSelectedAction(activity, mode))
        }
    }

    class ModeSelectedAction(private val activity: CameraActivity, private val mode: CameraListener) : () -> Unit {
        override fun invoke() {
            // Must be set before showWatermark, which returns early when no style is selected.
            activity.selectedStyle = mode
            activity.showWatermark()
            activity.stylePicker?.dismiss()
        }
    }
}
