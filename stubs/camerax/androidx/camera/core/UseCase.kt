// Stand-in for CameraX (androidx.camera, not served here): a use case the provider binds.
package androidx.camera.core

abstract class UseCase {
    internal var bound = false
}
