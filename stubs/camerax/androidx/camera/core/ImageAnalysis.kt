// Stand-in for CameraX (androidx.camera, not served here): analysis use case; the analyzer
// gets one frame whose rotation follows the target rotation.
package androidx.camera.core

import java.util.concurrent.Executor

class ImageAnalysis private constructor(private val rotation: Int) : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        executor.execute { analyzer.analyze(ImageProxy(ImageInfo(rotation * 90))) }
    }

    class Builder {
        private var rotation = 0
        fun setTargetResolution(size: android.util.Size) = this
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun build() = ImageAnalysis(rotation)
    }
}
