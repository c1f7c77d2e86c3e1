package com.pelretra.qaizakms.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import com.jj.camera.repeatstudy.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ComicCameraActivityTest {

    @After
    fun tearDown() = stopKoin()

    private fun start(): ComicCameraActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, ComicCameraActivity::class.java).putExtra("isTake", true)
        return Robolectric.buildActivity(ComicCameraActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun takesAPhotoAndReturnsItsPath() {
        val media = MediaTable.install()
        val activity = start()
        activity.findViewById<ImageView>(R.id.iv_take_picture).performClick()
        repeat(200) {
            if (!activity.isFinishing) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra("imageUri")!!
        assertTrue(File(path).length() > 0)
        assertEquals(listOf(path), media.paths)
    }

    @Test
    fun flashIconToggles() {
        val light = start().findViewById<ImageView>(R.id.iv_light)
        light.performClick()
        assertEquals(R.mipmap.ic_light_on, shadowOf(light.drawable).createdFromResId)
        light.performClick()
        assertEquals(R.mipmap.ic_light_off, shadowOf(light.drawable).createdFromResId)
    }
}
