// Stand-in for CameraX (androidx.camera, not served here; the camera is a device): a capture
// writes a plain grey image of the target size to the file asked for, its marker bar on the left,
// or on the right when the metadata asks for a mirrored picture.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

class ImageCapture private constructor(
    var flashMode: Int, rotation: Int, private val resolution: Size
) : UseCase() {

    @set:JvmName("updateTargetRotation")
    var targetRotation: Int = rotation

    fun setTargetRotation(rotation: Int) {
        targetRotation = rotation
    }

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()
            fun setMetadata(metadata: Metadata) = apply { this.metadata = metadata }
            fun build() = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exc: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        if (!bound) {
            executor.execute { callback.onError(ImageCaptureException("拍照失败：相机还没有绑定", null)) }
            return
        }
        val rotated = targetRotation % 2 == 1
        val width = if (rotated) resolution.height else resolution.width
        val height = if (rotated) resolution.width else resolution.height
        executor.execute {
            val saved = try {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.GRAY)
                val left = if (options.metadata.isReversedHorizontal) width * 0.9f else 0f
                canvas.drawRect(left, 0f, left + width * 0.1f, height.toFloat(), Paint().apply { color = Color.DKGRAY })
                val format = if (options.file.name.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                FileOutputStream(options.file).use { bitmap.compress(format, 95, it) }
            } catch (e: Exception) {
                callback.onError(ImageCaptureException("拍照失败：无法写入 ${options.file}", e))
                false
            }
            if (saved) callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
        }
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        private var rotation = 0
        /**
         * With no target resolution set, this stub uses 480 by 640 and then writes exactly the
         * size asked for, unlike CameraX, which picks from the camera's supported sizes.
         */
        private var resolution = Size(480, 640)
        /**
         * The capture mode is ignored in this stub, unlike CameraX, where it trades latency
         * against quality.
         */
        fun setCaptureMode(mode: Int) = this
        fun setFlashMode(mode: Int) = apply { flashMode = mode }
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun setTargetResolution(size: Size) = apply { resolution = size }
        fun build() = ImageCapture(flashMode, rotation, resolution)
    }

    companion object {
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
    }
}
