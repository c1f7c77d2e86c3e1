package com.pelretra.qaizakms.camera

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.ExitDialog
import com.jj.camera.repeatstudy.R
import common.utils.tool.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ResultCameraTTBaseActivityTest {

    private val path = "/sdcard/Download/app/1.png"

    @After
    fun tearDown() = stopKoin()

    private fun start(): ResultCameraTTBaseActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ResultCameraTTBaseActivity::class.java).putExtra("savePath", path)
        return Robolectric.buildActivity(ResultCameraTTBaseActivity::class.java, intent).setup().get()
    }

    @Test
    fun savesOnceThenTheButtonCloses() {
        val media = MediaTable.install()
        val activity = start()
        val button = activity.findViewById<TextView>(R.id.tv_complte)
        button.performClick()
        button.performClick()
        assertEquals(listOf(path), media.paths)
        assertEquals(listOf(path), Prefs.getDataList<String>("templates"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("完成", button.text.toString())
        assertFalse(activity.isFinishing)
        button.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeIconExitsThroughExitDialog() {
        val activity = start()
        activity.findViewById<ImageView>(R.id.iv_close).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ExitDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
