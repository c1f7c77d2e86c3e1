/*
 * Builds a BaseDialog with a 0.8 width ratio and null animation and title, whose confirm text
 * finishes the Activity passed in and then closes the dialog.
 */
package app.ui.dialog

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView

import com.jj.camera.repeatstudy.R

import common.utils.tool.StatusBarHelper
import app.base.common.BaseDialog

class SaveDialog(private var activity: Activity): BaseDialog(activity) {


    override fun initView() {
        // Uses the inherited mContext rather than the activity field, and the cast throws if
        // mContext is not an Activity.
        StatusBarHelper.bindDialog(mContext as Activity, findViewById<FrameLayout>(R.id.fy_save), 1)
        findViewById<TextView>(R.id.tv_successfully_saved_sure).setOnClickListener {
            activity.finish()
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_successfully_saved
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
