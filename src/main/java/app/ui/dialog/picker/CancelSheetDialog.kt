/*
 * Simple dialog at width ratio 0.8 with no header or footer. Setup adjusts the container through
 * StatusBarHelper and makes the cancel button close the dialog.
 */
package app.ui.dialog.picker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.base.common.BaseDialog
import common.utils.tool.StatusBarHelper
import com.jj.camera.repeatstudy.R

class CancelSheetDialog(context: Context) : BaseDialog(context) {


    private val mLayoutId: Int = 2131492928

    public override fun headerLayoutId() = null

    public override fun layoutId() = mLayoutId

    public override fun footerLayoutId() = null

    public override fun widthRatio() = 0.8f

    @SuppressLint(value=["SetTextI18n"])
    public override fun setupViews() {
        // The host context must be an Activity, or this cast throws ClassCastException.
        val activity = hostContext() as Activity
        val fyAge = findViewById<FrameLayout>(R.id.fl_container)
        StatusBarHelper.setUp(activity, fyAge, 1)
        // Tapping only dismisses, and nothing is reported back to the caller.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }
}
