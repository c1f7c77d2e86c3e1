package com.app.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

abstract class BaseVmActivity<VM : ViewModel> : AppCompatActivity() {
    private val vm: VM by lazy { createViewModel() }

    fun getViewModel(): VM = vm

    abstract fun getLayoutId(): Int

    abstract fun createViewModel(): VM

    abstract fun initImmersionBar()

    abstract fun initViews()

    abstract fun initialize(savedInstanceState: Bundle?)

    abstract fun observeViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initImmersionBar()
        initViews()
        initialize(savedInstanceState)
        observeViewModel()
    }
}
