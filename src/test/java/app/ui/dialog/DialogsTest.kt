/*
 * Robolectric tests for the app's dialogs. They check the age picker's confirm, cancel and wheel
 * drag, the cancel and confirm buttons, and that a centred dialog stays open. Each test shows real
 * dialogs on a plain Activity, clicks views by id, and advances the main looper so posted work
 * runs.
 */
package app.ui.dialog

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.ui.dialog.picker.AgePickerDialog
import app.ui.dialog.picker.CancelSheetDialog
import app.ui.dialog.picker.CenteredDialog
import com.jj.camera.repeatstudy.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own host activity.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @After
    fun tearDown() = stopKoin()

    /**
     * Runs main-thread work posted up to 300 ms ahead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun agePickerReportsTheAgeInTheMiddleOnConfirm() {
        val ages = mutableListOf<Int>()
        // Each call builds and shows a new picker whose listener adds the confirmed age to the
        // shared list.
        fun picker() = AgePickerDialog(activity).apply {
            setOnAgeSelectListener(object : AgePickerDialog.OnAgeSelectListener {
                override fun onAgeSelected(year: Int) { ages += year }
            })
            show()
            idle()
        }
        // Confirming without a drag reports the initial middle age, which is 5.
        picker().findViewById<View>(R.id.tv_age_select_sure).performClick()
        // Cancel reports nothing, so the expected list has no entry for this picker.
        picker().findViewById<View>(R.id.tv_age_select_cancel).performClick()
        val dialog = picker()
        val wheel = dialog.findViewById<View>(R.id.scroll_age_select_age)
        // Drags the wheel up by 100 pixels, with the events spaced one second apart. The later
        // confirm reports 7.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_MOVE to 0f,
            MotionEvent.ACTION_UP to 0f).forEachIndexed { i, (action, y) ->
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000L, action, 10f, y, 0))
        }
        idle()
        dialog.findViewById<View>(R.id.tv_age_select_sure).performClick()
        assertEquals(listOf(5, 7), ages)
    }

    @Test
    fun cancelSheetAndLocationDialogCloseOnTheirButton() {
        // Both dialogs use the same cancel button id.
        listOf(CancelSheetDialog(activity), LocationDialog(activity)).forEach {
            it.show()
            it.findViewById<View>(R.id.bt_cancle).performClick()
            assertFalse(it.isShowing)
        }
    }

    @Test
    fun saveDialogConfirmClosesDialogAndActivity() {
        val dialog = SaveDialog(activity).apply { show() }
        dialog.findViewById<View>(R.id.tv_successfully_saved_sure).performClick()
        assertFalse(dialog.isShowing)
        // Confirming also finishes the host activity, not only the dialog.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun centeredDialogIgnoresBackAndOutsideTouch() {
        val dialog = CenteredDialog(activity).apply { show() }
        dialog.onBackPressed()
        // ACTION_OUTSIDE at negative coordinates stands for a touch outside the dialog window.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10f, -10f, 0))
        assertTrue(dialog.isShowing)
    }
}
