/*
 * Dialog with a fixed theme and content layout, centered and sized to its content. Neither outside
 * taps nor the back key can close it.
 */
package app.ui.dialog.picker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager

class CenteredDialog(context: Context) : Dialog(context, 2131821066) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131493070)

        // 点击弹窗外部不可消失
        setCanceledOnTouchOutside(false)
        // 物理返回键不可取消
        setCancelable(false)
        // Fields are edited directly on the window's attributes object.
        val params = window!!.attributes
        // 弹窗居中
        params.gravity = Gravity.CENTER
        // 弹窗设置
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Runs after the window settings are applied.
        initContent()
    }

    fun initContent() {

    }
}
