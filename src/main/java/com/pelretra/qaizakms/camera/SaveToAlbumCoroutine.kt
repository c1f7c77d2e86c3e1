/*
 * Re-enables the shutter, shows a toast, waits 500 ms, then unbinds the camera.
 */
package com.pelretra.qaizakms.camera

import kotlinx.coroutines.delay
import lib.toast.util.ToastHelper

suspend fun saveToAlbum(activity: CameraActivity) {
    activity.enableShutter()
    ToastHelper.show("已保存到相册")
    delay(500)
    activity.unbindCamera()
}
