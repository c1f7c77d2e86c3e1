/*
 * Robolectric tests that run the log-in, feedback and update-check screens against StubServer on
 * this machine, at the port taken from the app's server_base_url string. The server prints each
 * SMS code to the console buffer, and requestCode reads it back from there, so a test logs in with
 * the code the server actually issued. Answers come over a real socket, so waitFor polls a
 * condition while running the main looper, for up to ten seconds, before asserting it. After each
 * test the server and Koin are stopped so the port and the dependency context are free for the
 * next one.
 */
package com.quararo.account.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jj.camera.repeatstudy.R
import com.pelretra.qaizakms.MainTabActivity
import com.pelretra.qaizakms.feedback.FeedbackActivity
import common.ext.util.maskPhone
import common.utils.tool.Device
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    private val phone = "13800138000"
    /**
     * Collects what StubServer prints, written as UTF-8 and read back with toString("UTF-8").
     */
    private val console = ByteArrayOutputStream()
    private var server: StubServer? = null

    private fun startServer(data: File = File("stubs/server/config.json")) {
        val port = URL(RuntimeEnvironment.getApplication().getString(R.string.server_base_url)).port
        // Autoflush is on so each printed line is in the buffer at once.
        server = StubServer(data, PrintStream(console, true, "UTF-8")).apply { start(port) }
    }

    /**
     * Writes a one-entry data file; because version_message_info is an object, StubServer's config
     * lookup sends it back serialized as a string, which lets a test choose the version the update
     * check sees.
     */
    private fun storedVersion(versionId: String) = File.createTempFile("config", ".json").apply {
        deleteOnExit()
        writeText("""{"version_message_info":{"versionId":"$versionId","versionBody":"修复问题",""" +
            """"downloadUrl":"http://127.0.0.1:18088/app.apk","mustUpdate":false}}""")
    }

    @After
    fun tearDown() {
        // server stays null in tests that never start one.
        server?.stop()
        stopKoin()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Ten-second deadline; past it the loop stops and the final assertTrue fails rather than
        // the test hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Each round runs pending main-looper work so callbacks posted there can run, then
            // sleeps briefly to leave time for the server threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Builds MainTabActivity, taps ll_four and runs the looper so the settings tab is showing; the
     * controller is returned so a test can pause and resume it.
     */
    private fun settings(): ActivityController<MainTabActivity> =
        Robolectric.buildActivity(MainTabActivity::class.java).setup().also {
            it.get().findViewById<View>(R.id.ll_four).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * Takes the next intent the activity started, checks its target class and launches that class
     * with the same intent so its extras carry over; if nothing was started the intent is null and
     * the test throws.
     */
    private fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun requestCode(login: LoginActivity): String {
        login.findViewById<EditText>(R.id.et_login_phone).setText(phone)
        login.findViewById<View>(R.id.btn_get_code).performClick()
        // Matches the tail of StubServer's line "SMS code for PHONE: CODE"; for example "SMS code
        // for 13800138000: 042517" gives 042517.
        val line = Regex("$phone: (\\d{6})")
        waitFor { line.containsMatchIn(console.toString("UTF-8")) }
        // JUnit makes a new instance per test, so the buffer holds only this test's output and the
        // first match is this request's code.
        return line.find(console.toString("UTF-8"))!!.groupValues[1]
    }

    @Test
    fun loginWithCodeFromServerStoresUserAndReturns200() {
        startServer()
        val main = settings()
        main.get().findViewById<View>(R.id.im_photo).performClick()
        val login = started(main.get(), LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_login_code).setText(requestCode(login))
        login.findViewById<View>(R.id.btn_login).performClick()
        // The log-in screen finishing is the sign that the server's answer was handled.
        waitFor { login.isFinishing }
        // 200 here is the activity result code the test expects, not an HTTP status.
        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(Prefs.getBoolean("is_login"))
        assertEquals(phone, Prefs.getString("login_phone"))
        assertFalse(Prefs.getString("login_token").isNullOrEmpty())
        // Pausing and resuming is expected to refresh the settings tab, which should then show the
        // phone masked.
        main.pause().resume()
        assertEquals(maskPhone(phone), main.get().findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    @Test
    fun wrongCodeShowsServerMessage() {
        startServer()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Sends a code one above the issued one, wrapping at a million so 999999 becomes 000000
        // and stays six digits; StubServer answers 401 with 验证码错误 for any mismatch.
        login.findViewById<EditText>(R.id.et_login_code).setText("%06d".format((requestCode(login).toInt() + 1) % 1_000_000))
        login.findViewById<View>(R.id.btn_login).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertFalse(Prefs.getBoolean("is_login"))
    }

    @Test
    fun emptyFieldsToastBeforeAnyCall() {
        // No server is started, so both toasts must come from the screen's own checks before any
        // request.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btn_get_code).performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.et_login_phone).setText(phone)
        login.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackIsSubmittedAndScreenClosesOnAnswer() {
        startServer()
        val main = settings()
        main.get().findViewById<View>(R.id.rl_fb).performClick()
        val feedback = started(main.get(), FeedbackActivity::class.java)
        feedback.findViewById<EditText>(R.id.et_phone).setText(phone)
        feedback.findViewById<EditText>(R.id.et_idea).setText("预览偶尔卡顿")
        feedback.findViewById<View>(R.id.tv_commit).performClick()
        waitFor { feedback.isFinishing }
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        // single() also fails unless exactly one feedback reached the server.
        assertEquals("预览偶尔卡顿", server!!.feedbacks.single().get("content").asString)
    }

    @Test
    fun updateCheckShowsDialogWhenStoredVersionIsNewer() {
        // With 99.0.0 stored, the test expects an update dialog titled with that version.
        startServer(storedVersion("99.0.0"))
        settings().get().findViewById<View>(R.id.rl_update).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("发现新版本 V99.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun updateCheckToastsLatestWhenStoredVersionIsCurrent() {
        // Storing the app's own versionName means the check is expected to find nothing newer.
        startServer(storedVersion(Device.versionName()))
        settings().get().findViewById<View>(R.id.rl_update).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
    }
}
