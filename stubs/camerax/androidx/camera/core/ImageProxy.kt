// Stand-in for CameraX (androidx.camera, not served here): one analysed frame.
package androidx.camera.core

class ImageProxy(val imageInfo: ImageInfo)

class ImageInfo(val rotationDegrees: Int)
