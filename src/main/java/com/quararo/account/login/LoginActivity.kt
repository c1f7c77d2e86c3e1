package com.quararo.account.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.jj.camera.repeatstudy.R
import com.pelretra.qaizakms.hfjajs.BaseActivity2
import common.utils.tool.Prefs
import lib.toast.util.ToastHelper
import org.koin.androidx.viewmodel.ext.android.viewModel

/* SMS login: request a code for the phone, log in with it; result 200 when logged in. */
class LoginActivity : BaseActivity2() {
    private val viewModel: LoginViewModel by viewModel()

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
        val phone = findViewById<EditText>(R.id.et_login_phone)
        val code = findViewById<EditText>(R.id.et_login_code)
        findViewById<View>(R.id.btn_get_code).setOnClickListener {
            if (phone.text.isBlank()) {
                ToastHelper.show("请输入手机号")
                return@setOnClickListener
            }
            viewModel.getSMS(emptyMap(), phone.text.toString().trim(), "nnxj")
        }
        findViewById<View>(R.id.btn_login).setOnClickListener {
            if (phone.text.isBlank() || code.text.isBlank()) {
                ToastHelper.show(if (phone.text.isBlank()) "请输入手机号" else "请输入验证码")
                return@setOnClickListener
            }
            viewModel.login(emptyMap(), phone.text.toString().trim(), code.text.toString().trim())
        }
        viewModel.loginResult.observe(this) { ToastHelper.show("验证码已发送") }
        viewModel.user.observe(this) { user ->
            Prefs.put("is_login", true)
            Prefs.put("login_token", user?.token)
            Prefs.put("login_phone", user?.phone)
            setResult(200)
            finish()
        }
        viewModel.errorMessage.observe(this) { ToastHelper.show(it) }
    }
}
