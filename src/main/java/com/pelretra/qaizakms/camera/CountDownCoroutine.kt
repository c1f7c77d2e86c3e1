package com.pelretra.qaizakms.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.jj.camera.repeatstudy.R
import kotlinx.coroutines.delay

/**
 * Takes burstCount shots a second apart, numbered 0 to burstCount−1; zero or less returns at once.
 */
suspend fun countDown(activity: CameraActivity){
    for (index in 0 until activity.burstCount){
        delay(1000)
        activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        activity.takeShot(index)
    }
}
