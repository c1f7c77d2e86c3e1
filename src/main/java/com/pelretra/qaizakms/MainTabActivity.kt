/*
 * Hosts the main screen, where a bottom bar switches between a home fragment and a settings
 * fragment inside the `fl_home` container, and a separate button opens the camera screen.
 * `initData` shows the home tab first. Each tab click then hides both known fragments, resets
 * every tab's text and icon, and shows the chosen fragment in one transaction, creating it on its
 * first visit. The fragment fields and each tab's selected flag are the state these methods share.
 * Back presses must come twice within two seconds to finish the activity.
 */
package com.pelretra.qaizakms

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.gyf.immersionbar.ImmersionBar
import com.pelretra.qaizakms.camera.CameraActivity
import com.pelretra.qaizakms.feedback.SettingsFragment
import com.pelretra.qaizakms.hfjajs.BaseActivity2
import com.pelretra.qaizakms.home.HomeFragment
import com.quararo.account.login.LoginActivity
import com.jj.camera.repeatstudy.R
import kotlinx.android.synthetic.main.activity_main_tab.*

/*
* 主页
* */
class MainTabActivity : BaseActivity2() {
    var homeFragment: HomeFragment? = null
    var mineFragment: SettingsFragment? = null
    var lastBackPressTime: Long = 0
    override fun getLayoutId(): Int = R.layout.activity_main_tab

    override fun initData(savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being recreated, so it sends the user to the
        // login screen in a new, cleared task; setup below still runs.
        if (savedInstanceState != null) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        initHomeTab()
        ll_one.setOnClickListener { onOneTabClick(it) }
        ll_four.setOnClickListener { onFourTabClick(it) }
        tab_carme.setOnClickListener { onCameraClick(it) }

    }


    override fun initView() {

    }

    fun initHomeTab() {
        // Fragments restored by the system are not held in `homeFragment` or `mineFragment`, so
        // each one is removed and the fresh `HomeFragment` is the only one in the container.
        val fragments = supportFragmentManager.getFragments()
        if (fragments.size > 0) {
            for (fragment in fragments) {
                supportFragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        homeFragment = HomeFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_home, homeFragment!!)
            .commit()
        tv_one.setTextColor(resources.getColor(R.color.colorPrimary))
        iv_one.setImageResource(R.mipmap.anquan_daohang_shouye_xuanzhong)
        ll_one.setSelected(true)
    }

    private fun onOneTabClick(it: View) {
        // Clicking the tab that is already shown does nothing, so no empty transaction is
        // committed.
        if ( ll_one.isSelected) return
        val ft= supportFragmentManager.beginTransaction()
        // Fragments are hidden, not removed, so each keeps its state and is shown again later.
        hideFragments(ft)
        resetTabs()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        homeFragment?.let {
            ft.show(it)
        } ?: run {
            homeFragment = HomeFragment()
            ft.add(R.id.fl_home, homeFragment!!)
        }
        tv_one.setTextColor(resources.getColor(R.color.colorPrimary))
        iv_one.setImageResource(R.mipmap.anquan_daohang_shouye_xuanzhong)
        ll_one.setSelected(true)
        ft.commit()
    }



    fun resetTabs() {
        ll_one.isSelected = false
        ll_four.isSelected = false

        tv_one.setTextColor(resources.getColor(R.color.nav_text))
        tv_four.setTextColor(resources.getColor(R.color.nav_text))

        iv_one.setImageResource(R.mipmap.anquan_daohang_shouye_weixuanzhong)
        iv_four.setImageResource(R.mipmap.anquan_daohang_wo_weixuanzhong)
    }
    fun hideFragments(ft: FragmentTransaction) {
        homeFragment?.let { ft.hide(it) }
        mineFragment?.let { ft.hide(it) }
    }
    private fun onFourTabClick(it: View) {
        if (ll_four.isSelected) return
        val ft= supportFragmentManager.beginTransaction()
        hideFragments(ft)
        resetTabs()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        mineFragment?.let {
            ft.show(it)
        } ?: run {
            mineFragment = SettingsFragment()
            // Unlike the home fragment, this one is added with a tag.
            ft.add(R.id.fl_home, mineFragment!!,"mineFragment")
        }
        tv_four.setTextColor(resources.getColor(R.color.colorPrimary))
        iv_four.setImageResource(R.mipmap.anquan_daohang_wo_xuanzhong)
        ll_four.isSelected = true
        ft.commit()
    }



    fun onCameraClick(view: View) {
        startActivity(Intent(this, CameraActivity::class.java))
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: the first press finds `lastBackPressTime` at 0, so the gap is large, a toast
        // appears and the time is saved; a second press 1500 ms later falls in the else branch and
        // finishes.
        if (currentTime - lastBackPressTime > 2000) { // 如果距离上一次点击时间超过两秒
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish() // 结束Activity
        }
    }
}
