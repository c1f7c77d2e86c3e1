// Stand-in for CameraX (androidx.camera, not served here; the camera is a device): the two lenses.
package androidx.camera.core

class CameraSelector private constructor() {
    companion object {
        val DEFAULT_FRONT_CAMERA = CameraSelector()
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}
