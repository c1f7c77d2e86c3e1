/*
 * Runs a CameraX screen that previews the front or back lens, captures one still into a folder
 * under the download directory, and returns that file's path to the caller. initView registers the
 * listeners and posts onPreviewLaidOut, which records the display id and calls startCamera.
 * startCamera resolves ProcessCameraProvider asynchronously, then binds preview, capture and
 * analysis use cases to this activity's lifecycle, and does so again on each lens toggle.
 * Orientation and display listeners keep the capture use case's target rotation in step with the
 * device. Once a shot is saved it is shown, and processCapturedImage may rotate and mirror the
 * file by manufacturer, Android version and lens, may register it with MediaStore, sets the path
 * as the result and finishes. takePhoto does nothing until a bind has created imageCapture.
 */
package com.pelretra.qaizakms.camera

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.pelretra.qaizakms.hfjajs.BaseActivity2
import com.jj.camera.repeatstudy.R

import common.ext.core.withPermission
import common.utils.core.BitmapUtils
import common.util.helper.ClickHelper
import common.utils.core.FileUtils
import common.utils.tool.Prefs

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_comic_camera.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The single-thread cameraExecutor receives both analysis frames and capture callbacks, so
 * anything those callbacks do to views must go back to the main thread.
 */
class ComicCameraActivity : BaseActivity2() {
    //region 定义
    private lateinit var cameraExecutor: ExecutorService
    //ProcessCameraProvider实例化
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Null until the first bind in onCameraProviderReady and replaced on every rebind, so
     * takePhoto, the flash toggle and both rotation listeners act on whichever instance is
     * current.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Read from the "isTake" extra. When it is true, processCapturedImage also registers the file
     * with MediaStore on some devices and broadcasts a media scan before returning.
     */
    private var takeRequested = false

    //拍摄后图片存储路径
    private var savedImageUri: Uri? = null

    /**
     * Kept as a field so its surface provider can be attached after binding. It is rebuilt on
     * every startCamera.
     */
    private var preview: Preview? = null

    //摄像头位置，默认前置摄像头
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * Stays -1 until onPreviewLaidOut reads the preview's display, so displayListener ignores
     * every display change before the first bind.
     */
    private var displayId: Int = -1


    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    /**
     * Maps sensor degrees to Surface rotations in reverse order: 100 falls in 45 until 135 and
     * gives ROTATION_270, 200 gives ROTATION_180, and both 10 and 330 reach the else branch and
     * give ROTATION_0. Only the capture use case is updated, so saved photos follow the device
     * tilt while the preview keeps the rotation it was bound with.
     */
    private val orientationListener by lazy { object : OrientationEventListener(this@ComicCameraActivity) {
        override fun onOrientationChanged(orientation: Int) {
            // Skipping unknown readings, such as when the device lies flat, keeps the last
            // rotation that was set.
            if (orientation == ORIENTATION_UNKNOWN) {
                return
            }
            val rotation = when (orientation) {
                in 45 until 135 -> {
                    Surface.ROTATION_270
                }
                in 135 until 225 -> {
                    Surface.ROTATION_180
                }
                in 225 until 315 -> {
                    Surface.ROTATION_90
                }
                else -> {
                    Surface.ROTATION_0
                }
            }

            imageCapture?.setTargetRotation(rotation)
        }
    } }

    //图片存储目录
    private val imageDirectory by lazy { (FileUtils.dirDownload().path
            + "/" + resources.getString(com.umeng.umzid.R.string.app_name)) }


    /**
     * Filled by queryImagePaths with existing image files from MediaStore, in sorted order.
     */
    private val imagePaths = ArrayList<String>()
    //endregion
    override fun getLayoutId() = R.layout.activity_comic_camera

    override fun setUpViews() = Unit

    /**
     * Undoes what initView and onStart set up: stops the camera executor, removes the display
     * listener and the EventBus subscription, and disables orientation callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread for any String posted to the default EventBus. Only the exact
     * value "111" closes the screen, and the isFinishing check avoids a second finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if (fromMsg == "111") {
            if (!this.isFinishing) {
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        orientationListener.enable()
    }

    /**
     * Setup order matters here. The executor and display listener exist before the camera starts,
     * and the camera starts only from the posted onPreviewLaidOut, because previewView has no
     * display until it is attached.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        queryImagePaths(this)
        takeRequested = intent.getBooleanExtra("isTake", false)
        val homeDisplayType = intent.getIntExtra("homeDisplayType", 1)
        // Launch counter under "comera_dialog_count" that stops at 10: a stored 9 becomes 10, and
        // a stored 10 stays 10.
        val dialogCount = Prefs.getInstance().get("comera_dialog_count", 0) as Int
        if (dialogCount < 10) {
            Prefs.getInstance().put("comera_dialog_count", dialogCount + 1)
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)

        // Assigning through the observable delegate also sets the flash button icon.
        // onCameraProviderReady later passes this value to ImageCapture.Builder.
        flashMode = 2
        // post runs after the view is attached, so onPreviewLaidOut can read previewView.display.
        previewView.post { onPreviewLaidOut() }

        iv_light.setOnClickListener { onFlashButtonClick(it) }
        iv_close.setOnClickListener { onCloseClick(it) }

        ClickHelper.setClickListener(tv_switch_camera, object : ClickHelper.OnClickCallback {
            override fun onClick() {
                withPermission(this@ComicCameraActivity) {
                    toggleCamera()
                }
            }
        })

        ClickHelper.setClickListener(iv_take_picture, object : ClickHelper.OnClickCallback {
            override fun onClick() {
                takePhoto()
            }

        })

    }

    //region 切换摄像头
    fun toggleCamera() {
        // Flips between the default back and front lenses. startCamera then unbinds everything and
        // rebinds with the new selector, which recreates preview and imageCapture.
        cameraSelector =
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {

                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {

                CameraSelector.DEFAULT_BACK_CAMERA
            }
        startCamera()
    }
    //endregion

    //region 拍摄图片
    fun takePhoto() {
        // The local copy lets the null check smart-cast. Nothing is captured until
        // onCameraProviderReady has built the use case.
        val imageCapture = imageCapture
        if (imageCapture == null) {
            return
        } else {
            // Horizontal reversal is the negation of the shared "camera_mirror" preference, whose
            // default differs by lens. With nothing stored, back-camera shots are not reversed
            // (default true, negated) and front-camera shots are (default false, negated).
            val mirrorKey = "camera_mirror"
            val metadata = ImageCapture.Metadata().apply {
                if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                    isReversedHorizontal = !Prefs.getInstance().getBoolean(mirrorKey, true)
                } else {
                    isReversedHorizontal = !Prefs.getInstance().getBoolean(mirrorKey, false)
                }
            }
            if(!File(imageDirectory).exists()){
                File(imageDirectory).mkdirs()
            }
            // Each shot gets a new file named after System.currentTimeMillis, so successive
            // captures do not overwrite each other in the folder.
            val photoFile = File(imageDirectory, "${System.currentTimeMillis()}.png")

            // Photo capture through camera
            val outputOptions = ImageCapture.OutputFileOptions
                .Builder(photoFile)
                .setMetadata(metadata)
                .build()
            // These callbacks run on cameraExecutor, not the main thread, which is why view
            // changes go through runOnUiThread. An error is only logged and leaves the preview
            // visible for another try.
            imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e(  "ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Falls back to a file Uri built from photoFile when CameraX reports no saved
                    // Uri.
                    savedImageUri = output.savedUri ?: Uri.fromFile(photoFile)

                    runOnUiThread {
                        // Hides the preview and controls and shows the still. processCapturedImage
                        // then finishes the activity in the same UI pass.
                        previewView.visibility = View.GONE
                        rl_take_picture.visibility = View.GONE
                        iv_take_image_show.visibility = View.VISIBLE
                        rl_setting_take_camera.visibility = View.GONE

                        Glide.with(this@ComicCameraActivity).load(savedImageUri).into(iv_take_image_show)
                        processCapturedImage(savedImageUri)
                    }
                }
            })
        }
    }
    //endregion

    //region 定义和获取摄像头对象等参数
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // getInstance returns a future. The listener runs on the main executor, so
        // onCameraProviderReady reads previewView on the main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({ onCameraProviderReady(cameraProviderFuture) }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Builds the three use cases at a 1080x1920 target resolution and the display's current
     * rotation, then binds them with the current cameraSelector. If the future fails, a toast is
     * shown and cameraProvider is left unassigned. If binding fails, the error is only logged.
     */
    private fun onCameraProviderReady(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
            return
        }

        val metrics = DisplayMetrics().also { previewView.display.getRealMetrics(it) }
        val screenAspectRatio = computeAspectRatio(metrics.widthPixels, metrics.heightPixels)
        //获取屏幕旋转角度，用于设置各用例的目标旋转角度
        val rotation = previewView.display.rotation
        //初始化preview对象，调用build函数，设置旋转角度，最后绑定到生命周期

        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        // ImageAnalysis
        val imageAnalyzer = ImageAnalysis.Builder()
            .setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()
        //分析器对每一帧调用analyzeImage()方法
        imageAnalyzer.setAnalyzer(cameraExecutor) { image -> analyzeImage(image) }

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        try {
            // A variable number of use-cases can be passed here
            cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageCapture, imageAnalyzer)

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(previewView.surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    /**
     * Updates the capture rotation when the display showing the preview is rotated.
     */
    private val displayListener = object : DisplayManager.DisplayListener {

        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Reacts only to the display recorded in displayId. The trailing ?: Unit gives this
        // expression-bodied override a Unit result when previewView is null.
        override fun onDisplayChanged(displayId: Int) = previewView?.let { view ->
            if (displayId == this@ComicCameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    private fun analyzeImage(image: ImageProxy) {
        // 获取摄像头方向信息
        val rotationDegrees = image.imageInfo.rotationDegrees
    }
    //endregion

    //region 图片处理：按机型镜像翻转图片，拍照模式下添加到MediaStore
    private fun processCapturedImage(photoUri: Uri?) {
        // Every later read and rewrite uses this path, and it is also what the caller receives as
        // "imageUri".
        val path: String = FileUtils.decodeUri(this, photoUri)
        //对于OPPO,VIVO,XiAOMI的机型, 比较奇特
        if (Build.MANUFACTURER.uppercase(Locale.getDefault()).equals("OPPO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // android 10
        } else if (Build.MANUFACTURER.uppercase(Locale.getDefault()).equals("VIVO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase(Locale.getDefault()).equals("XIAOMI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Xiaomi from Android 10, only back-camera shots are rewritten: rotated by their
            // EXIF degree, mirrored, then compressed as PNG over the same path. OPPO and VIVO at
            // that level keep the file exactly as CameraX saved it.
            var bitMap = BitmapFactory.decodeFile(path)
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                val degree = BitmapUtils.readPictureDegree(path)
                if(degree != 0) {
                    bitMap = BitmapUtils.rotateBitmap(bitMap, degree)
                }
                // postScale(-1, 1) flips left to right. createBitmap with this matrix keeps the
                // decoded size, so a 1080x1920 bitmap stays 1080x1920, only mirrored.
                val matrix = Matrix().apply  {
                    postScale(-1f, 1f)
                }

                val newBitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.width, bitMap.height, matrix, true)
                val files = File(path)
                if (!files.exists()) {
                    files.mkdirs()
                }
                // A failed write does not stop processing, so the result and finish below still
                // happen.
                try {
                    val out = FileOutputStream(files)
                    if (newBitMap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush()
                        out.close()
                    }
                } catch (e: Exception) {
                    // 保存失败时保留原图
                }
            }
        } else {
            // On every other device, or below Q, only front-camera shots are rewritten, first
            // rotated by their EXIF degree and then mirrored.
            if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                var bitmap = BitmapFactory.decodeFile(path)
                val degree = BitmapUtils.readPictureDegree(path)
                if (degree != 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, degree)
                }
                // Same left-right flip as the Xiaomi branch, applied here to front-camera shots
                // after any EXIF rotation.
                val matrix = Matrix().apply {
                    postScale(-1f, 1f)
                }
                val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                val files = File(path)

                if (!files.exists()) {
                    files.mkdirs()
                }
                try {
                    val out = FileOutputStream(files)
                    if (newBitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush()
                        out.close()
                    }
                } catch (e: Exception) {
                    // 保存失败时保留原图
                }
            }
        }
        if (takeRequested) { //拍照模式下将图片加入MediaStore并通知媒体扫描
            // The MediaStore insert is skipped on OPPO and Xiaomi at Android 10 and above, while
            // VIVO and all other devices insert. The scan broadcast below is sent on every device
            // whenever takeRequested is true.
            if (!(Build.MANUFACTURER.uppercase(Locale.getDefault()).equals("OPPO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                && !(Build.MANUFACTURER.uppercase(Locale.getDefault()).equals("XIAOMI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                val cValues = ContentValues()
                cValues.put(MediaStore.Images.ImageColumns.DATA, path)
                cValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cValues)
            }
            sendBroadcast(
                Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse("file://$path")
                )
            )
            //保存并返回
            setResult(RESULT_OK, Intent().putExtra("imageUri", path))
        } else {
            //保存并返回
            setResult(RESULT_OK, Intent().putExtra("imageUri", path))
        }
        // Runs whatever happened with the rewrite or the insert, so one capture always ends the
        // screen.
        finish()
    }

    /**
     * Queries every external image row and keeps paths whose extension is jpg, png, jpeg or bmp in
     * any case and whose file still exists. The survivors are stored sorted in imagePaths. Returns
     * null, with imagePaths left empty, when the cursor is null or has no rows.
     */
    private fun queryImagePaths(context: Context): List<String>? {
        imagePaths.clear()
        val unsortedList = ArrayList<String>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver: ContentResolver = context.contentResolver
        val cursor: Cursor? = resolver.query(uri, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                var path: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                // The extension is everything after the last dot in the path.
                val suffix = path.substring(path.lastIndexOf(".") + 1, path.length)
                // For "/x/IMG.JPG" the suffix is "JPG", which lowercases to "jpg" and is kept. A
                // path with no dot gets lastIndexOf -1, so the whole path becomes the suffix and
                // fails these checks.
                if (suffix.lowercase(Locale.getDefault()).equals("jpg") ||
                    suffix.lowercase(Locale.getDefault()).equals("png") ||
                    suffix.lowercase(Locale.getDefault()).equals("jpeg") ||
                    suffix.lowercase(Locale.getDefault()).equals("bmp")) {
                    val tempFile = File(path)
                    // Drops MediaStore rows whose files are no longer on disk.
                    if (tempFile.exists()) {
                        unsortedList.add(path)
                    }
                }
            }
            // sorted() orders the strings lexicographically, so "/a/10.png" comes before
            // "/a/9.png".
            val sortedList = unsortedList.sorted()
            for (i in sortedList.indices) {
                imagePaths.add(sortedList[i])
            }
            cursor.close()
        } else {
            cursor?.close()
            return null
        }
        return imagePaths
    }

    //endregion

    // 选择与屏幕宽高比最接近的标准比例
    private fun computeAspectRatio(width: Int, height: Int): Int {
        // Using max over min makes portrait and landscape give the same ratio. For 1080x2340 the
        // ratio is 2.167: the distance is 0.833 to 4:3 and 0.389 to 16:9, so it returns
        // RATIO_16_9. For 1536x2048 the ratio is 1.333, so it returns RATIO_4_3. A tie also goes
        // to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    //region flashLight
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        iv_light.setImageResource(
            if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_light_on
            else R.mipmap.ic_light_off
        )
    }

    /**
     * Any current value other than FLASH_MODE_OFF switches to FLASH_MODE_OFF. The new mode is
     * pushed to the live capture use case and is also used when startCamera rebuilds it.
     */
    private fun onFlashButtonClick(view: View) {
        withPermission(this) {
            flashMode =
                if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON
                else ImageCapture.FLASH_MODE_OFF
            imageCapture?.flashMode = flashMode
        }
    }

    /**
     * Runs once from the posted callback. It records the display for displayListener and starts
     * the first bind.
     */
    private fun onPreviewLaidOut() {
        displayId = previewView.display.displayId

        startCamera()
    }
    //endregion

    private fun onCloseClick(view: View) {
        // Finishes without calling setResult, so the caller receives the default canceled result.
        finish()
    }

}
