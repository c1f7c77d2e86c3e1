/*
 * Shows a form where the user picks a feedback category, types a message and a phone number, and
 * submits them through FeedbackViewModel. initialize wires every view: it sets the title and
 * starting category from the launching intent, then attaches the text watchers, the radio
 * listener, the submit button and the contact dialog. The radio listener keeps feedbackType in
 * step with the checked button, and the submit handler reads it when building the FeedbackRequest.
 * After a submit, the view model's serverRequest result comes back through observeViewModel, which
 * shows it and closes the screen.
 */
package com.pelretra.qaizakms.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.viewmodel.feedback.FeedbackViewModel
import com.gyf.immersionbar.ImmersionBar
import com.app.ui.base.BaseVmActivity
import com.jj.camera.repeatstudy.R
import com.data.bean.FeedbackRequest

import common.regex.helper.PhoneUtil
import common.util.helper.AppInfoUtil
import common.util.helper.DeviceUtil
import common.utils.tool.Prefs
import common.utils.tool.StatusBarHelper
import common.util.helper.StringUtil
import lib.toast.util.ToastHelper

import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {

    /**
     * This code is sent with the request. The radio listener sets it to 1, 2, 3 or 99; it starts
     * as 1, or 2 in complaint mode, until the checked button changes.
     */
    var feedbackType = 1


    /**
     * Created on the first call to showContactDialog and then reused, so repeated taps do not
     * stack new Dialog instances.
     */
    private var dialog: Dialog? = null
    /**
     * Read once in initialize from the "isNight" preference, defaulting to false, and only
     * consulted when choosing a text colour for the selected radio button.
     */
    var isNightMode = false

    /**
     * Status bar text is made dark, and the navigation bar takes the colour resource given here.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(2131099886)
            .init()
    }

    /**
     * Each value posted to serverRequest is shown as a toast and then ends the activity, so any
     * result delivered after commitFeedback closes the form.
     */
    override fun observeViewModel() {
        // The view model is looked up again here instead of being kept in a field; Koin resolves
        // it from this activity's ViewModel store.
        getViewModel().serverRequest.observe(this) {
            ToastHelper.show(it)
            finish()
        }
    }

    private fun showContactDialog() {
        if (dialog == null) {
            dialog = Dialog(this, 2131820777)
        }
        // The layout is set again on every call, so fresh views are inflated each time the dialog
        // opens. The click listeners below must therefore be attached again after this line, which
        // is why they live inside this method.
        dialog!!.setContentView(2131492927)

        dialog!!.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog!!.dismiss()
        }

        // Copies the customer service contact number to the clipboard
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            val clipboard =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData =
                ClipData.newPlainText("Label", "123456789")
            // Replaces whatever the clipboard held with the plain-text number; the toast then
            // tells the user the copy worked.
            clipboard.setPrimaryClip(clip)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }

        // Besides the cancel button, tapping outside the dialog also dismisses it.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    override fun initViews() {
    }

    override fun getLayoutId(): Int {
       return 2131492895
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel(FeedbackViewModel::class)
    }
    override fun initialize(savedInstanceState: Bundle?) {
        // Pads the top bar by the status bar height so the header is not drawn under it.
        StatusBarHelper.setPaddingTop(this, findViewById<ConstraintLayout>(R.id.rl_feedback_top))
        StatusBarHelper.setDarkFont(this, true)

        // These three flags are written as true every time this screen opens; nothing in this
        // class reads them back.
        Prefs.put("isFirst4", true)
        Prefs.put("isFirst3", true)
        Prefs.put("isFirst", true)
        isNightMode =
            Prefs.getInstance()
                .getBoolean("isNight", false)

        if (isNightMode) {
            findViewById<RadioButton>(R.id.rb_jy).textColor =
                resources.getColor(2131099705)
        } else {
            findViewById<RadioButton>(R.id.rb_jy).textColor =
                resources.getColor(2131099705)
        }

        intent?.apply {
            // A missing extra counts as 0, so only an explicit 11 opens the screen in complaint
            // mode ("投诉举报", complaints and reports). Any other value keeps the general "意见反馈"
            // (feedback) title and leaves feedbackType at 1.
            if (getIntExtra("jubao_type", 0) == 11) {
                findViewById<TextView>(R.id.tv_title).text =
                    "投诉举报"

                // The checked-change listener is attached further down, so checking this button
                // here does not run it, and feedbackType is set to the complaint code here.
                findViewById<RadioButton>(R.id.rb_ts).isChecked = true
                feedbackType = 2
                if (isNightMode) {
                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(2131099705)
                } else {
                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(2131099705)
                }

                findViewById<RadioButton>(R.id.rb_jy).textColor =
                    resources.getColor(2131099705)
                findViewById<RadioButton>(R.id.rb_gz).textColor =
                    resources.getColor(2131099705)
                findViewById<RadioButton>(R.id.rb_qt).textColor =
                    resources.getColor(2131099705)

            } else {
                findViewById<TextView>(R.id.tv_title).text =
                    "意见反馈"
            }
        }

        findViewById<ImageView>(R.id.iv_feedback_back).setOnClickListener {
            finish()
        }

        // The check below reads the field's current text rather than s. The toast fires on every
        // change while the length is 200 or more, for example when the 200th character is typed
        // and again on each later edit. It only warns and does not trim the text.
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastHelper.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        val group = findViewById<RadioGroup>(R.id.rg_feedback)
        // Each branch sets the category code (suggestion 1, complaint 2, fault 3, other 99). It
        // then recolours the checked button and the other three, so each branch handles all four
        // buttons.
        group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {


                //意见
                R.id.rb_jy -> {
                    feedbackType = 1

                    if (isNightMode) {
                        findViewById<RadioButton>(R.id.rb_jy).textColor =
                            resources.getColor(2131099705)
                    } else {
                        findViewById<RadioButton>(R.id.rb_jy).textColor =
                            resources.getColor(2131099705)
                    }

                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(2131099705)
                    findViewById<RadioButton>(R.id.rb_gz).textColor =
                        resources.getColor(2131099705)
                    findViewById<RadioButton>(R.id.rb_qt).textColor =
                        resources.getColor(2131099705)
                }
                //投诉
                R.id.rb_ts -> {

                    feedbackType = 2

                    if (isNightMode) {
                        findViewById<RadioButton>(R.id.rb_ts).textColor =
                            resources.getColor(2131099705)
                    } else {
                        findViewById<RadioButton>(R.id.rb_ts).textColor =
                            resources.getColor(2131099705)
                    }


                    findViewById<RadioButton>(R.id.rb_jy).textColor =
                        resources.getColor(2131099705)
                    findViewById<RadioButton>(R.id.rb_gz).textColor =
                        resources.getColor(2131099705)
                    findViewById<RadioButton>(R.id.rb_qt).textColor =
                        resources.getColor(2131099705)

                }
                //故障
                R.id.rb_gz -> {
                    feedbackType = 3
                    if (isNightMode) {
                        findViewById<RadioButton>(R.id.rb_gz).textColor =
                            resources.getColor(2131099705)
                    } else {
                        findViewById<RadioButton>(R.id.rb_gz).textColor =
                            resources.getColor(2131099705)
                    }

                    findViewById<RadioButton>(R.id.rb_jy).textColor =
                        resources.getColor(2131099705)
                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(2131099705)
                    findViewById<RadioButton>(R.id.rb_qt).textColor =
                        resources.getColor(2131099705)

                }
                //其他
                R.id.rb_qt -> {

                    feedbackType = 99
                    if (isNightMode) {
                        findViewById<RadioButton>(R.id.rb_qt).textColor =
                            resources.getColor(2131099705)
                    } else {
                        findViewById<RadioButton>(R.id.rb_qt).textColor =
                            resources.getColor(2131099705)
                    }

                    findViewById<RadioButton>(R.id.rb_jy).textColor =
                        resources.getColor(2131099705)
                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(2131099705)
                    findViewById<RadioButton>(R.id.rb_gz).textColor =
                        resources.getColor(2131099705)

                }
            }
        }

        // The checks run in this order. The phone must be exactly 11 characters and accepted by
        // PhoneUtil; only after that are content and phone tested for emptiness. An empty form
        // therefore gets the phone-number message ("请输入正确的手机号码") first, not the empty-content one.
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {


            if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !PhoneUtil.isPhoneNumber(
                    findViewById<EditText>(R.id.et_phone).text.toString()
                )
            ) {
                ToastHelper.show("请输入正确的手机号码")
                return@setOnClickListener
            }

            // Trimming removes every character at or below a space, so control characters count as
            // blank too. Example: content of three spaces with a valid phone trims to "", and
            // "反馈内容或者联系人不能为空" (content or contact cannot be empty) is shown.
            if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) || StringUtil.isEmpty(
                    findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
            ) {
                ToastHelper.show("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }

            // The first check has already returned for any other length, so the request is always
            // built when this point is reached.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11) {
                // The request carries a fixed app source, the app version, the device id, the
                // trimmed message and phone, and the category currently held in feedbackType.
                val feedbackRequest = FeedbackRequest()
                feedbackRequest.appSource = "nnxj"
                feedbackRequest.appVersion = AppInfoUtil.getVersionName()
                feedbackRequest.deviceId =
                    DeviceUtil.getDeviceId()
                feedbackRequest.content = findViewById<EditText>(R.id.et_idea).text.toString()
                    .trim { it <= ' ' }
                feedbackRequest.contactInformation =
                    findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                feedbackRequest.feedbackType = feedbackType
                // No result is handled here; the outcome arrives through the serverRequest
                // observer, which shows it and closes the screen.
                getViewModel().commitFeedback(feedbackRequest)
            }
        }

        // Opens the contact dialog, where the customer service number can be copied.
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showContactDialog()
        }
    }
}
