/*
 * Robolectric tests for the launcher's tab screen. They cover the first tab, tab switching, the
 * camera tab, the double back press, recreation leading to login, and the home entries that need
 * login and then permissions. They also drive DetailActivity through the camera and back to the
 * result screen. Started activities are read from Robolectric's queue in the order they were
 * launched.
 */
package com.pelretra.qaizakms

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jj.camera.repeatstudy.R
import com.pelretra.qaizakms.camera.CameraActivity
import com.pelretra.qaizakms.camera.ComicCameraActivity
import com.pelretra.qaizakms.camera.ResultCameraTTBaseActivity
import com.pelretra.qaizakms.feedback.FeedbackActivity
import com.pelretra.qaizakms.home.HomeFragment
import com.pelretra.qaizakms.zlskdmd.ffhgjsk.DetailActivity
import com.quararo.account.login.LoginActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTabActivityTest {
    @After
    fun tearDown() = stopKoin()

    /**
     * setup runs create, start and resume.
     */
    private fun start() = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Idles the main looper so that fragment transactions and launches posted by the click
        // finish before the test checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call takes the next intent off the queue and returns null when the queue is empty, so
     * the order of calls matters.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    @Test
    fun opensOnHomeTab() {
        val a = start()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fl_home) is HomeFragment)
        assertTrue(a.findViewById<View>(R.id.ll_one).isSelected)
        assertEquals(a.getColor(R.color.colorPrimary), a.findViewById<TextView>(R.id.tv_one).currentTextColor)
    }

    @Test
    fun tabsSwitchAndSelectedTabIgnoresTaps() {
        val a = start()
        a.tap(R.id.ll_four)
        assertTrue(a.homeFragment!!.isHidden)
        assertTrue(a.mineFragment!!.isVisible)
        val tvFour = a.findViewById<TextView>(R.id.tv_four)
        // Setting the colour by hand and tapping the selected tab again proves that the second tap
        // changes nothing.
        tvFour.setTextColor(Color.BLACK)
        a.tap(R.id.ll_four)
        assertEquals(Color.BLACK, tvFour.currentTextColor)
        a.tap(R.id.ll_one)
        assertTrue(a.mineFragment!!.isHidden)
        assertTrue(a.homeFragment!!.isVisible)
        a.tap(R.id.tab_carme)
        // The camera tab opens an activity and does not switch fragments.
        assertEquals(CameraActivity::class.java.name, a.next().component!!.className)
    }

    @Test
    fun backTwiceExitsAndRecreateRestartsAtLogin() {
        // After recreation the activity sends the user to login and clears the task, as the flag
        // check below shows.
        val a = Robolectric.buildActivity(MainTabActivity::class.java).setup().recreate().get()
        val restart = a.next()
        assertEquals(LoginActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        a.onBackPressed()
        // The first back press only shows the expected toast. The clock does not move before the
        // second press, which finishes the activity.
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun homeEntriesNeedLoginThenOpenOnceThePermissionIsGranted() {
        val a = start()
        a.tap(R.id.tv_znbm)
        assertEquals(LoginActivity::class.java.name, a.next().component!!.className)
        // With is_login stored as true, the same tap passes the login gate and goes on to ask for
        // permissions.
        Prefs.put("is_login", true)
        a.tap(R.id.tv_znbm)
        // Robolectric shows a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", a.next().action)
        val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(a.application).grantPermissions(*asked)
        // Delivers the grant with request code 1, the code that UiHelper.checkPermission uses.
        a.onRequestPermissionsResult(1, asked, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val detail = a.next()
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3, detail.getIntExtra("type", 0))
        a.tap(R.id.tv_report)
        val report = a.next()
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        // The report entry starts FeedbackActivity with jubao_type 11.
        assertEquals(11, report.getIntExtra("jubao_type", 0))
    }

    @Test
    fun detailTakesPhotoThenShowsIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putExtra("type", 9)
        val a = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        // DetailActivity opens the comic camera for a result as soon as it is set up. It passes
        // type 9 on as homeDisplayType.
        val camera = shadowOf(a).nextStartedActivityForResult
        assertEquals(ComicCameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(9, camera.intent.getIntExtra("homeDisplayType", 0))
        // The default here is true, so this check fails if the isTake extra is missing.
        assertFalse(camera.intent.getBooleanExtra("isTake", true))
        // A RESULT_OK carrying imageUri makes the detail screen open the result screen with that
        // path as savePath and then finish.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", "/tmp/p.png"))
        val result = a.next()
        assertEquals(ResultCameraTTBaseActivity::class.java.name, result.component!!.className)
        assertEquals("/tmp/p.png", result.getStringExtra("savePath"))
        assertTrue(a.isFinishing)
    }
}
