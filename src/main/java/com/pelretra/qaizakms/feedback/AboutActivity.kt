package com.pelretra.qaizakms.feedback

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jj.camera.repeatstudy.R
import common.utils.tool.Device

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = getString(R.string.app_name) + "\nV " + Device.versionName()
        })
    }
}
