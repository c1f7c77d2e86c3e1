package com.pelretra.qaizakms.hfjajs

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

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
}
