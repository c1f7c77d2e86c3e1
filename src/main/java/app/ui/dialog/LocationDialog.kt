/*
 * Supplies BaseDialog with a layout, a width ratio of 0.8 and null animation and title, then in
 * initView ties status bar handling to the dialog's frame and dismisses the dialog on the cancel
 * button.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

import com.jj.camera.repeatstudy.R

import common.utils.tool.StatusBarHelper
import app.base.common.BaseDialog

class LocationDialog(context: Context): BaseDialog(context) {

    private var context: Context = context


    override fun getLayoutId(): Int {
        return R.layout.layout_bottom_location_dailog
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Casts the constructor context to Activity, so any other kind of context throws
        // ClassCastException here.
        StatusBarHelper.bindDialog(context as Activity, findViewById<FrameLayout>(R.id.fy_location), 1)
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener { dismiss() }
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getCustomAnimation(): Nothing? {
        return null
    }

    override fun getCustomTitle(): Nothing? {
        return null
    }
}
