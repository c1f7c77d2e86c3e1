/*
 * Robolectric tests for the comic camera, the result screen and the picture picker, all reading
 * and writing a fake MediaStore image table. The comic camera must return the path of a saved
 * photo. The result screen must save once, record the path under the templates key in Prefs, and
 * exit through the exit dialog. The picker must allow two to six images and pass them to
 * PuzzleActivity, which joins them into one image.
 */
package com.pelretra.qaizakms.camera

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ExitDialog
import com.jj.camera.repeatstudy.R
import com.pelretra.qaizakms.camera.itusj.GridPictureAdapter
import common.utils.tool.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** A device's MediaStore images table (DATA only); Robolectric's own refuses DATA. */
class MediaTable : ContentProvider() {
    /**
     * Paths in insertion order, which is also the order query returns them.
     */
    val paths = mutableListOf<String>()
    val types = mutableListOf<String>()
    /**
     * When set, insert returns null, as a refusing album would.
     */
    var refuse = false
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (refuse) return null
        // values must contain DATA, because the !! throws on a missing ContentValues.
        paths += values!!.getAsString(MediaStore.Images.Media.DATA)
        // A missing MIME type is stored as "", so types stays aligned with paths index by index.
        types += values!!.getAsString(MediaStore.Images.Media.MIME_TYPE) ?: ""
        // The returned Uri ends with the row count, so the second insert gives ".../2".
        return Uri.withAppendedPath(uri, paths.size.toString())
    }
    /**
     * Projection, selection, arguments and sort order are all ignored, and every query returns all
     * paths in one DATA column.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ComicScreensTest {

    @get:Rule
    val dir = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var media: MediaTable

    @Before
    fun setUp() {
        // Registers a new MediaTable for each test under the MediaStore authority, so the app's
        // image inserts and queries reach it.
        media = Robolectric.setupContentProvider(MediaTable::class.java, MediaStore.AUTHORITY)
    }

    @After
    fun tearDown() = stopKoin()

    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()) =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /**
     * Checks up to 500 times, sleeping 20 ms and idling the main looper between checks, so it
     * waits about ten seconds at most. It returns quietly when time runs out, and the assertions
     * that follow then fail.
     */
    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) Thread.sleep(20).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Writes a PNG of the given size into a subfolder of the temporary folder and returns its
     * path.
     */
    private fun image(name: String, width: Int, height: Int) = File(dir.root, "album.2026/$name").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /**
     * Inserts each path into the table in order, grants storage, and returns the controller so
     * that tests can drive the lifecycle.
     */
    private fun openPicker(paths: List<String>): ActivityController<ChoosePictureTTBaseActivity> {
        paths.forEach {
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, it) })
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(ChoosePictureTTBaseActivity::class.java).setup()
    }

    private fun RecyclerView.tapItem(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()

    private fun comicCamera(): ComicCameraActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // isTake is true on this camera path.
        return start(ComicCameraActivity::class.java, Intent().putExtra("isTake", true))
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun comicCameraTakesAPhotoAndReturnsItsPath() {
        val activity = comicCamera()
        activity.findViewById<View>(R.id.iv_take_picture).performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra("imageUri")!!
        assertTrue(File(path).length() > 0)
        // The photo is inserted into the album exactly once, as a PNG.
        assertEquals(listOf(path), media.paths)
        assertEquals(listOf("image/png"), media.types)
    }

    @Test
    fun comicCameraIgnoresATapBeforeBindingAndKeepsAPhotoTheAlbumRefuses() {
        // Only create has run, so the camera is not bound yet and the tap must leave the activity
        // open.
        val early = Robolectric.buildActivity(ComicCameraActivity::class.java, Intent(app, ComicCameraActivity::class.java)).create().get()
        early.findViewById<View>(R.id.iv_take_picture).performClick()
        assertFalse(early.isFinishing)
        media.refuse = true
        val activity = comicCamera()
        activity.findViewById<View>(R.id.iv_take_picture).performClick()
        waitFor { activity.isFinishing }
        // Even when the album refuses the insert, the camera still finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun comicCameraFlashIconToggles() {
        val light = comicCamera().findViewById<ImageView>(R.id.iv_light)
        light.performClick()
        // createdFromResId shows which resource the icon drawable came from.
        assertEquals(R.mipmap.ic_light_on, shadowOf(light.drawable).createdFromResId)
        light.performClick()
        assertEquals(R.mipmap.ic_light_off, shadowOf(light.drawable).createdFromResId)
    }

    @Test
    fun resultSavesOnceThenTheButtonCloses() {
        val activity = start(ResultCameraTTBaseActivity::class.java, Intent().putExtra("savePath", "/sdcard/a.png"))
        val button = activity.findViewById<TextView>(R.id.tv_complte)
        button.performClick()
        // A second quick click must not save again: one path, one type and one template entry.
        button.performClick()
        assertEquals(listOf("/sdcard/a.png"), media.paths)
        assertEquals(listOf("image/png"), media.types)
        assertEquals(listOf("/sdcard/a.png"), Prefs.getDataList<String>("templates"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After the delay the button shows its done label, and only then does a click close the
        // screen.
        assertEquals("完成", button.text.toString())
        button.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resultReportsAnAlbumRefusalAsAFailure() {
        media.refuse = true
        val activity = start(ResultCameraTTBaseActivity::class.java, Intent().putExtra("savePath", "/sdcard/a.png"))
        activity.findViewById<View>(R.id.tv_complte).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        // A refused save writes no template list, so the read gives an empty list.
        assertEquals(emptyList<String>(), Prefs.getDataList<String>("templates"))
    }

    @Test
    fun resultCloseIconExitsThroughExitDialog() {
        val activity = start(ResultCameraTTBaseActivity::class.java)
        activity.findViewById<View>(R.id.iv_close).performClick()
        (ShadowDialog.getLatestDialog() as ExitDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickerSendsTwoToSixImagesToThePuzzleAndClosesOnItsResult() {
        val paths = listOf(image("a.png", 40, 30), image("b.png", 40, 60), image("c.png", 80, 20))
        // The fourth path is inserted into the table but never written to disk.
        val picker = openPicker(paths + File(dir.root, "gone.png").path)
        val activity = picker.get()
        val grid = activity.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        // The grid lists the three existing files in reverse insertion order, c, b, a, and drops
        // the missing file.
        assertEquals(paths.reversed(), (grid.adapter as GridPictureAdapter).data.map { it.url })
        val count = activity.findViewById<TextView>(R.id.choose_picture_selected_quantity)
        val puzzleButton = activity.findViewById<View>(R.id.choose_picture_start_puzzle)
        fun tap(position: Int) = grid.tapItem(position, R.id.choose_picture_checkbox)

        // Selects c, selects b, deselects c, which leaves one image.
        tap(0); tap(1); tap(0)
        assertEquals("1", count.text.toString())
        puzzleButton.performClick()
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        // Adding six copies of b directly gives seven entries, which is over the limit.
        activity.selectedPaths.addAll(List(6) { paths[1] })
        puzzleButton.performClick()
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        // Removes the six added copies and keeps b.
        activity.selectedPaths.subList(1, 7).clear()
        // Adds c and a, which makes three.
        tap(0); tap(2)
        assertEquals("3", count.text.toString())
        picker.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        tap(0)
        // Deselecting c after the stop and restart leaves two, so the selection survived the
        // restart.
        assertEquals("2", count.text.toString())
        // Reselects c, so the puzzle gets b, a and c.
        tap(0)
        puzzleButton.performClick()
        // Opening the puzzle is asynchronous, so the test waits for the start request.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult

        val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, started.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        val result = shadowOf(puzzle).nextStartedActivity
        assertEquals(ResultCameraTTBaseActivity::class.java.name, result.component!!.className)
        val joined = BitmapFactory.decodeFile(result.getStringExtra("savePath"))
        // The images are stacked at the widest width, 80. Scaled to that width, a 40×30 image
        // becomes 80×60, a 40×60 image becomes 80×120, and an 80×20 image stays 80×20. The heights
        // add up to 200.
        assertEquals(80 to 200, joined.width to joined.height)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        // An OK result from the puzzle makes the picker finish.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickerStripDropsASelectedImageDeletedWhileAway() {
        // In the grid, position 0 is b and position 1 is a, so b is selected first.
        val paths = listOf(image("a.png", 40, 30), image("b.png", 40, 60))
        val picker = openPicker(paths)
        val grid = picker.get().findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        grid.tapItem(0, R.id.choose_picture_checkbox)
        grid.tapItem(1, R.id.choose_picture_checkbox)
        File(paths[1]).delete()
        picker.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        picker.get().findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).tapItem(0, R.id.item_checked_picture_delete)
        // After b's file is deleted and the screen returns, removing the first entry in the
        // checked strip leaves only a selected.
        assertEquals(listOf(paths[0]), picker.get().selectedPaths)
    }
}
