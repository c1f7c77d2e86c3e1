/*
 * Robolectric tests that drive the feedback screen and the settings tab of the main screen through
 * their views, and check the toasts, started intents, stored preferences and the delayed log-out
 * that follow. Taps go through tap and confirmLatestDialog, which both run the main looper
 * afterwards, so posted work and newly shown dialogs exist before the next assertion. idle with a
 * delay moves the main looper's clock forward, which is how the three-second log-out is timed
 * without real waiting. Koin's global context is stopped after each test so none carries over into
 * the next.
 */
package com.pelretra.qaizakms.feedback

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jj.camera.repeatstudy.R
import com.pelretra.qaizakms.MainTabActivity
import common.ext.util.isLoggedIn
import common.utils.tool.Prefs
import common.web.ui.WebActivity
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedbackSettingsTest {
    @After
    fun tearDown() = stopKoin()

    /**
     * With ms of 0 this runs only tasks already due; a larger value also runs tasks posted up to
     * that many milliseconds ahead.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Presses the positive button of the most recent dialog; that dialog must be an AlertDialog,
     * or the cast throws.
     */
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun feedbackChecksPhoneLengthAndText() {
        // The test expects a jubao_type extra of 11 to open the screen as a complaint: title 投诉举报
        // and feedbackType 2.
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("jubao_type", 11)
        val a = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        assertEquals("投诉举报", a.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(2, a.feedbackType)
        // 12345678901 has 11 digits yet is expected to be refused, so the phone check is stricter
        // than a length test.
        a.findViewById<EditText>(R.id.et_phone).setText("12345678901")
        a.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // 200 characters are expected to raise the limit toast on the text change alone, with no
        // commit click.
        a.findViewById<EditText>(R.id.et_idea).setText("字".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.et_phone).setText("13812345678")
        // Only spaces and a newline are expected to count as empty content, even with a valid
        // phone.
        a.findViewById<EditText>(R.id.et_idea).setText(" \n ")
        a.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsRowsAndBothAccountRemovalsLogOutAfter3s() {
        val a = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        // ll_four opens the settings tab; the idle lets that switch run before mineFragment is
        // read, which the !! would otherwise turn into an exception.
        a.findViewById<View>(R.id.ll_four).performClick()
        idle()
        val v = a.mineFragment!!.requireView()
        assertEquals("V 1.0.0", v.findViewById<TextView>(R.id.tv_version).text.toString())
        v.tap(R.id.rl_about)
        assertEquals(AboutActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        v.tap(R.id.rl_ys)
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("privacy_agreement", web.getStringExtra("page"))
        v.tap(R.id.cb_switch)
        assertTrue(Prefs.getBoolean("person_p"))

        // is_login is written directly so each account removal starts logged in without a server.
        Prefs.put("is_login", true)
        v.tap(R.id.rl_delete)
        // rl_delete asks for two confirmations in a row; the second dialog only exists after the
        // first click's work has run, which the idle inside confirmLatestDialog provides.
        confirmLatestDialog()
        confirmLatestDialog()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // 2900 ms and then 100 ms pin the log-out to the three-second mark: still logged in just
        // before it, logged out at it.
        idle(2900)
        assertTrue(isLoggedIn())
        idle(100)
        assertFalse(isLoggedIn())
        // Removing the account is expected to clear person_p as well.
        assertFalse(Prefs.getBoolean("person_p"))

        Prefs.put("is_login", true)
        v.tap(R.id.rl_delete_user)
        // Revoking the agreement through rl_delete_user needs only one confirmation.
        confirmLatestDialog()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        idle(3000)
        assertFalse(isLoggedIn())
    }
}
