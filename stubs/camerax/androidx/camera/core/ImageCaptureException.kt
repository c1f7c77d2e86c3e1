// Stand-in for CameraX (androidx.camera, not served here): a failed capture.
package androidx.camera.core

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
