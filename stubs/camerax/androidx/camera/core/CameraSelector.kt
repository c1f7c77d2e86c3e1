// Stand-in for CameraX (androidx.camera, not served here; the camera is a device): the two lenses.
package androidx.camera.core

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        val DEFAULT_FRONT_CAMERA = CameraSelector(0)
        val DEFAULT_BACK_CAMERA = CameraSelector(1)
    }
}
