/*
 * Robolectric tests for CameraActivity, which they open through the launcher's camera tab. They
 * check the ratio cycle, burst steps, the jigsaw grid, the draggable watermark chosen from a style
 * sheet, saving from the shutter into MediaStore, and that every control asks for the camera
 * permission when it is missing.
 */
package com.pelretra.qaizakms.camera

import android.Manifest
import android.content.ContentUris
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jj.camera.repeatstudy.R
import com.pelretra.qaizakms.MainTabActivity
import com.pelretra.qaizakms.camera.sheet.StylePickerDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    // Opens the camera screen from the camera tab of the launcher.
    private fun open(granted: Boolean = true): CameraActivity {
        // Grants the camera before the launch. The activity is built from the intent the tab
        // actually fired, so any extras the tab adds are included.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_carme).performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun CameraActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun CameraActivity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun ratioCyclesThroughItsLabels() {
        val camera = open()
        val label = camera.findViewById<TextView>(R.id.home_camera_image_proportion)
        // The label starts at 3:4, as the last checks in the permission test show. One tap moves
        // it to 1:1, which makes the preview square.
        camera.tap(R.id.home_camera_image_proportion)
        assertEquals("1:1", label.text.toString())
        val preview = camera.findViewById<View>(R.id.home_camera_previewView).layoutParams
        assertEquals(preview.width, preview.height)
        // The full cycle has four labels: 3:4, 1:1, 9:16, full, and back to 3:4.
        for (next in listOf("9:16", "full", "3:4")) {
            camera.tap(R.id.home_camera_image_proportion)
            assertEquals(next, label.text.toString())
        }
    }

    @Test
    fun burstStepsFiveTenAndBack() {
        val camera = open()
        val tip = camera.findViewById<TextView>(R.id.home_camera_tip_continuous_model)
        camera.tap(R.id.home_camera_image_continuous)
        assertEquals("5张连拍模式", tip.text.toString())
        // Burst mode hides the watermark entry.
        assertEquals(View.GONE, camera.visibility(R.id.ll_shuiyin))
        camera.tap(R.id.home_camera_image_continuous)
        assertEquals("10张连拍模式", tip.text.toString())
        camera.tap(R.id.home_camera_image_continuous)
        // The third tap turns burst off: the tip text is empty, its container is gone, and the
        // watermark entry comes back.
        assertEquals("", tip.text.toString())
        assertEquals(View.GONE, camera.visibility(R.id.home_camera_tip_continuous))
        assertEquals(View.VISIBLE, camera.visibility(R.id.ll_shuiyin))
    }

    @Test
    fun jigsawShowsGridThatOpensThePicker() {
        val camera = open()
        camera.tap(R.id.home_camera_image_jigsaw)
        assertEquals(View.VISIBLE, camera.visibility(R.id.home_camera_image_palaces))
        assertEquals(View.VISIBLE, camera.visibility(R.id.home_camera_jigsaw_return))
        // The jigsaw mode also hides the watermark and location entries.
        assertEquals(View.GONE, camera.visibility(R.id.ll_shuiyin))
        assertEquals(View.GONE, camera.visibility(R.id.ll_weizhi))
        camera.tap(R.id.home_camera_image_palaces)
        val started = shadowOf(camera).nextStartedActivity
        assertEquals(ChoosePictureTTBaseActivity::class.java.name, started.component?.className)
        // The grid button opens the picture picker with isCameraToGallery set to true.
        assertTrue(started.getBooleanExtra("isCameraToGallery", false))
        camera.tap(R.id.home_camera_jigsaw_return)
        assertEquals(View.GONE, camera.visibility(R.id.home_camera_image_palaces))
        assertEquals(View.VISIBLE, camera.visibility(R.id.ll_shuiyin))
    }

    @Test
    fun chosenStyleIsADraggableWatermarkThatClearRemoves() {
        val camera = open()
        camera.tap(R.id.ll_shuiyin)
        val sheet = ShadowDialog.getLatestDialog() as StylePickerDialog
        // Idles so that the sheet's RecyclerView lays out its rows before the first child is
        // clicked.
        idle()
        sheet.findViewById<RecyclerView>(R.id.recycler_view)!!.getChildAt(0).performClick()
        idle()
        val mark = camera.findViewById<FrameLayout>(R.id.home_camera_mark)
        // The chosen style becomes the first child of the mark container.
        val watermark = mark.getChildAt(0) as TextView
        assertTrue(watermark.text.startsWith("经典时间地点"))

        watermark.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The drag goes far past both edges, so the margins stop at the container size minus the
        // watermark size. For example, a 1080-wide container and a 400-wide watermark give
        // leftMargin 680.
        watermark.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5000f, 5000f, 0))
        val params = watermark.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(mark.layoutParams.width - watermark.measuredWidth, params.leftMargin)
        assertEquals(mark.layoutParams.height - watermark.measuredHeight, params.topMargin)

        camera.tap(R.id.ll_shuiyin)
        // iv_off is clicked on the sheet object captured earlier.
        sheet.findViewById<View>(R.id.iv_off)!!.performClick()
        // Clearing removes the watermark view and resets selectedStyle to null.
        assertEquals(0, mark.childCount)
        assertNull(camera.selectedStyle)
    }

    @Test
    fun shutterSavesToTheAlbumAndToasts() {
        val camera = open()
        camera.tap(R.id.home_camera_take)
        // Two seconds cover the delayed save and its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        val photos = camera.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), null, null, null)!!
        assertEquals(1, photos.count)
        photos.moveToFirst()
        val photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.getLong(0))
        // Reading the row's bytes proves that a real image was written, not only a row inserted.
        assertTrue(camera.contentResolver.openInputStream(photo)!!.use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun withoutCameraPermissionTapsAskForIt() {
        val camera = open(granted = false)
        var last: Any? = null
        // Ratio, jigsaw, switch and shutter are tried in turn.
        for (id in intArrayOf(R.id.home_camera_image_proportion, R.id.home_camera_image_jigsaw, R.id.home_camera_switch, R.id.home_camera_take)) {
            camera.tap(id)
            val request = shadowOf(camera).lastRequestedPermission
            // A new request object after each tap shows that every tap asks again.
            assertNotSame(last, request)
            assertEquals(0, request.requestCode)
            // Each request uses code 0 and asks only for CAMERA.
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
            last = request
        }
        // Without the permission the taps change nothing: the ratio stays at 3:4, the grid stays
        // hidden, and no photo is stored.
        assertEquals("3:4", camera.findViewById<TextView>(R.id.home_camera_image_proportion).text.toString())
        assertEquals(View.GONE, camera.visibility(R.id.home_camera_image_palaces))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, camera.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.count)
    }
}
