// Stand-in for CameraX (androidx.camera, not served here): preview use case that hands its
// resolution to the surface provider once bound.
package androidx.camera.core

import android.util.Size

class Preview private constructor(private val resolution: Size) : UseCase() {

    fun interface SurfaceProvider {
        fun onSurfaceRequested(resolution: Size)
    }

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        if (bound) provider?.onSurfaceRequested(resolution)
    }

    class Builder {
        private var resolution = Size(480, 640)
        fun setTargetRotation(rotation: Int) = this
        fun setTargetResolution(size: Size) = apply { resolution = size }
        fun build() = Preview(resolution)
    }
}
