package com.pelretra.qaizakms.camera

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jj.camera.repeatstudy.R
import com.pelretra.qaizakms.camera.itusj.GridPictureAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChoosePictureTTBaseActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    @get:Rule
    val dir = TemporaryFolder()

    private fun image(name: String, width: Int, height: Int) = File(dir.root, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    @Test
    fun picksTwoToSixImagesForThePuzzleAndClosesOnItsResult() {
        val paths = listOf(image("a.png", 40, 30), image("b.png", 40, 60), image("c.png", 80, 20))
        MediaTable.install()
        (paths + File(dir.root, "gone.png").path).forEach {
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, it) })
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(ChoosePictureTTBaseActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        assertEquals(paths.reversed(), (grid.adapter as GridPictureAdapter).data.map { it.url })
        val count = activity.findViewById<TextView>(R.id.choose_picture_selected_quantity)
        val start = activity.findViewById<View>(R.id.choose_picture_start_puzzle)
        fun tap(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<View>(R.id.choose_picture_checkbox).performClick()

        tap(0); tap(1); tap(0)
        assertEquals("1", count.text.toString())
        start.performClick()
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        activity.selectedPaths.addAll(List(6) { paths[1] })
        start.performClick()
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        activity.selectedPaths.subList(1, 7).clear()

        tap(0); tap(2)
        assertEquals("3", count.text.toString())
        start.performClick()
        var started: ShadowActivity.IntentForResult? = null
        repeat(200) {
            if (started == null) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                started = shadowOf(activity).nextStartedActivityForResult
            }
        }
        val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, started!!.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        val result = shadowOf(puzzle).nextStartedActivity
        assertEquals(ResultCameraTTBaseActivity::class.java.name, result.component!!.className)
        val joined = BitmapFactory.decodeFile(result.getStringExtra("savePath"))
        assertEquals(80 to 200, joined.width to joined.height)

        shadowOf(activity).receiveResult(started!!.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }
}
