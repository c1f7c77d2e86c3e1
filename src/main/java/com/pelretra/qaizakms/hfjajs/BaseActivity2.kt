package com.pelretra.qaizakms.hfjajs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import common.util.helper.PermissionHelper

abstract class BaseActivity2 : AppCompatActivity() {
    private var loading: Dialog? = null

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initJkView(savedInstanceState: Bundle?) {}

    open fun setUpViews() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initView(savedInstanceState)
        initJkView(savedInstanceState)
        setUpViews()
        initData(savedInstanceState)
        initListeners()
    }

    fun showLoading(textRes: Int) {
        hideLoading()
        loading = Dialog(this).apply {
            setContentView(TextView(context).apply { setText(textRes); setPadding(60, 40, 60, 40) })
            setCancelable(false)
            show()
        }
    }

    fun setLoading(textRes: Int) = showLoading(textRes)

    fun hideLoading() = runOnUiThread {
        loading?.dismiss()
        loading = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults)
    }

    // Results of activities started with the activity's own startActivityForResult reach its fragments too.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}
