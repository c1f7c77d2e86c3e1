/*
 * Drives a settings screen that shows the app version and login state, and binds each row to a
 * page, web document, dialog or config request. Login state lives in Prefs, and refreshLoginState
 * reads it on init, on every resume and after a login result. The update row sends a config
 * request through the view model, and its live data feeds handleVersionInfo, which shows an update
 * dialog or a toast. Both confirm dialogs post exitRunnable on exitHandler after 3000 ms, and that
 * runs logout to clear consent, permission and login data.
 */
package com.pelretra.qaizakms.feedback

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import com.app.ui.base.BaseFragment
import com.quararo.account.login.LoginActivity
import com.data.viewmodel.SettingsViewModel
import com.google.gson.Gson
import com.jj.camera.repeatstudy.R
import com.net.bean.ConfigRequest
import com.net.bean.VersionInfo
import com.net.bean.VersionResponse
import common.dialog.view.DeleteAccountDialogHolder
import common.dialog.view.LogoutDialogHolder
import common.dialog.view.UpdateDialog
import common.ext.util.isLoggedIn
import common.ext.util.maskPhone
import common.ext.util.openPage
import common.ext.util.showTopBar
import common.privacy.state.PermissionManager
import common.utils.tool.ChannelUtil
import common.util.helper.ClickHelper
import common.utils.tool.Device
import common.utils.tool.LoginStore
import common.utils.tool.Prefs
import common.utils.tool.StatusBarHelper
import lib.toast.util.ToastHelper
import common.utils.tool.UserManager
import common.utils.tool.VersionUtil
import common.web.ui.WebActivity
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SettingsFragment : BaseFragment<SettingsViewModel>() {

    /**
     * Each dialog field is created on first use and then reused, so later clicks show the same
     * instance with a freshly set confirm listener.
     */
    private var logoutDialog: LogoutDialogHolder? = null
    private var deleteAccountDialog: DeleteAccountDialogHolder? = null
    /**
     * Created with mode 0 for the first step of account cancellation; confirming it opens
     * logoutDialog, which is created with mode 1.
     */
    private var logoutConfirmDialog: LogoutDialogHolder? = null
    private var updateDialog: UpdateDialog? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Kept apart from mainHandler so logout can empty this queue alone. If both cancellation flows
     * are confirmed, two exitRunnable posts are queued, and the first to run removes the other.
     */
    private var exitHandler: Handler = Handler(Looper.getMainLooper())
    private val exitRunnable = Runnable {
        logout(this)
    }

    override fun getLayoutId(): Int {
        // layout resource id
        return 2131492932
    }

    override fun createViewModel(): SettingsViewModel? {
        return getViewModel<SettingsViewModel>()
    }

    /**
     * Uses the fragment as lifecycle owner, and passes each emitted VersionResponse to
     * handleVersionInfo.
     */
    override fun observeViewModel() {
        viewModel?.configLiveData()?.observe(this) { response ->
            handleVersionInfo(response)
        }
    }

    override fun initViews() {
        // Set on every init so that the next onResume shows the top bar once and then clears the
        // flag.
        Prefs.put("isFirst3", true)
        StatusBarHelper.initStatusBar()
        StatusBarHelper.setTopLayout(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_pro_top))
        StatusBarHelper.applyImmersion(requireActivity(), true)
        // The label is "V " followed by the device version name, for example "V 2.3.1".
        requireView().findViewById<TextView>(R.id.tv_version).text = "V " + Device.versionName()

        // Needs the inflated view, because refreshLoginState looks up tv_phone and tv_logout
        // through requireView.
        setupLogoutAndAvatar()

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_about), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    requireActivity().startActivity<AboutActivity>()
                }
            }
        })

        // The initial state comes from "person_p", which logout resets to false.
        requireView().findViewById<CheckBox>(R.id.cb_switch).run {
            isChecked = Prefs.getBoolean("person_p")
            // The listener is attached after isChecked is set, so setting the initial state does
            // not write back to Prefs.
            setOnCheckedChangeListener { _, isChecked ->
                openPage(requireActivity()){
                }
                // Each toggle is stored at once, whatever openPage does with its empty block.
                Prefs.put("person_p", isChecked)
            }
        }

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_ys), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    // The privacy and user agreement rows pass a document key, a title and 0. The
                    // SDK list and personal information rows below leave out the last argument.
                    WebActivity.start(requireActivity(), "privacy_agreement", "隐私政策", 0)
                }
            }
        })

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_xy), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    WebActivity.start(requireActivity(), "user_agreement", "用户协议", 0)
                }
            }
        })

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_fb), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    requireActivity().startActivity<FeedbackActivity>()
                }
            }
        })

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_update), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    // This config request asks for "version_message_info" for the current channel.
                    // Its response comes back through configLiveData into handleVersionInfo.
                    val request = ConfigRequest()
                    request.appSource = "nnxj"
                    request.channelName = ChannelUtil.channelName(requireActivity())
                    request.configKey = "version_message_info"
                    viewModel.requestConfig(request)
                }
            }
        })

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_delete), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    // This is only the first confirmation. Its listener opens showLogoutDialog, so
                    // cancelling the account takes two confirms before the exit is scheduled.
                    if (logoutConfirmDialog == null) logoutConfirmDialog = LogoutDialogHolder(requireActivity(), 0)
                    logoutConfirmDialog!!.setConfirm(object : LogoutDialogHolder.OnConfirmListener {
                        override fun onConfirm() {
                            showLogoutDialog()
                        }
                    })
                    logoutConfirmDialog!!.show()
                }
            }
        })

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_delete_user), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    if (deleteAccountDialog == null) deleteAccountDialog = DeleteAccountDialogHolder(requireActivity())
                    deleteAccountDialog!!.setConfirm(object : DeleteAccountDialogHolder.OnConfirmListener {
                        override fun onConfirm() {
                            Toast.makeText(requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // The toast promises an exit in 3s, and exitRunnable calls logout 3000
                            // ms after this post.
                            exitHandler.postDelayed(exitRunnable, 3000)
                        }
                    })
                    deleteAccountDialog!!.show()
                }
            }
        })

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_sdk), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    WebActivity.start(requireActivity(), "sdk_list_agreement", "第三方SDK列表")
                }
            }
        })

        ClickHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_detailed), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openPage(requireActivity()){
                    WebActivity.start(requireActivity(), "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_beian).paint.apply { flags = flags or android.graphics.Paint.UNDERLINE_TEXT_FLAG } // 设置下划线
        ClickHelper.bind(requireView().findViewById<TextView>(R.id.tv_beian), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Unlike the other rows, this one is not wrapped in openPage and passes 1 as the
                // last argument.
                WebActivity.start(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
            }
        })

    }

    @RequiresApi(23)
    override fun onResume() {
        super.onResume()

        // This is true only on the first resume after initViews, so the top bar is shown once per
        // view creation.
        if (Prefs.getBoolean("isFirst3")){
            Prefs.put("isFirst3", false)
            requireActivity().showTopBar(requireView().findViewById<FrameLayout>(R.id.fl_container))
        }

        // Runs on every resume, so login changes made on other screens show up when the user
        // returns.
        refreshLoginState()
    }

    @RequiresApi(23)
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // result of the login screen
            if (requestCode == 100 && resultCode == 200) {
                refreshLoginState()
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending callback and message on mainHandler. exitHandler is cleared only
        // inside logout.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHidden() {
    }

    /**
     * Second step of account cancellation, reached from the logoutConfirmDialog listener.
     * Confirming it schedules the same delayed logout as the consent withdrawal row.
     */
    fun showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = LogoutDialogHolder(requireActivity(), 1)
        }
        logoutDialog!!.setConfirm(object : LogoutDialogHolder.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                exitHandler.postDelayed(exitRunnable, 3000)
            }
        })
        logoutDialog!!.show()
    }

    /**
     * When logged in, shows the logout control and the masked stored phone. When logged out, shows
     * the login prompt text and removes the logout control from the layout.
     */
    private fun refreshLoginState() {
        if (isLoggedIn()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.VISIBLE
            val phone = Prefs.getString("login_phone")
            // With no stored phone this returns early, so tv_phone keeps whatever text it had
            // before, such as the login prompt.
            if (phone.isNullOrEmpty()) return
            requireView().findViewById<TextView>(R.id.tv_phone).text  = maskPhone(Prefs.getString("login_phone"))
        } else {
            requireView().findViewById<TextView>(R.id.tv_phone).text = "点击头像登录"
            requireView().findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    private fun setupLogoutAndAvatar() {
        refreshLoginState()
        ClickHelper.bind(requireView().findViewById<AppCompatTextView>(R.id.tv_logout), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Signing out here clears only the login flag, token and phone. Consent and
                // permission data stay, unlike in logout.
                if (isLoggedIn()) {
                    Prefs.put("is_login", false)
                    Prefs.put("login_token", "")
                    Prefs.put("login_phone", "")
                    refreshLoginState()
                } else {
                    // The login screen is started from the activity with code 100, and
                    // onActivityResult checks for that code.
                    requireActivity().startActivityForResult(Intent(
                        requireActivity(),
                        LoginActivity::class.java
                    ), 100)
                }
            }
        })

        ClickHelper.bind(requireView().findViewById<ImageView>(R.id.im_photo), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Tapping the avatar while logged in does nothing. It only opens the login screen
                // when logged out.
                if (!isLoggedIn()) {
                    requireActivity().startActivityForResult(Intent(
                        requireActivity(),
                        LoginActivity::class.java
                    ), 100)
                }
            }
        })

    }

    // Clears the stored consent and login state once the exit delay has passed.
    fun logout(fragment: SettingsFragment) {
        // Clears the queue of the given fragment's exitHandler, so a second queued exitRunnable
        // cannot run after this one.
        fragment.exitHandler.removeCallbacksAndMessages(null)
        // The permission value is stored as a Long 0, and the shared permission state is set to
        // false. "person_p" is reset, so the switch shows unchecked on the next init.
        Prefs.put("permission", 0L)
        PermissionManager.setPermission(false)
        Prefs.put("person_p", false)
        UserManager.getInstance().clear()
        Prefs.put("is_login", false)
        Prefs.put("login_token", "")
        Prefs.put("login_phone", "")
        LoginStore.instance().clear()
    }

    fun handleVersionInfo(response: VersionResponse) {
        // The JSON is parsed before the status is checked. A null or empty configValue gives null
        // from Gson, which the versionId check below handles.
        val versionInfo = Gson().fromJson(response.configValue, VersionInfo::class.java)
        // A status other than 1 gets the same up-to-date toast as a current version. A status of 1
        // with no versionInfo or versionId shows nothing at all.
        if (response.status == 1){
            if (versionInfo != null && versionInfo.versionId != null) {
                val remote = versionInfo.versionId!!
                // Passes the local version first and the remote version second; the dialog opens
                // only when isNewer returns true for that pair.
                if (VersionUtil.isNewer(Device.versionName(), remote)) {
                    // versionBody, downloadUrl and mustUpdate must all be present in the payload,
                    // because each is read with !!. Each newer-version response builds a new
                    // dialog and replaces the field.
                    updateDialog = UpdateDialog(
                        requireActivity(),
                        versionInfo.versionId!!,
                        versionInfo.versionBody!!,
                        versionInfo.downloadUrl!!,
                        versionInfo.mustUpdate!!)
                    updateDialog!!.show()
                } else {
                    ToastHelper.show("您已是最新版本")
                }
            }
        } else {
            ToastHelper.show("您已是最新版本")
        }
    }

}
