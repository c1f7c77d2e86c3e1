package app.ui.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Asks before leaving a screen; "退出" calls Callback.onExit, "取消" only closes. */
class ExitDialog(context: Context) : AlertDialog(context) {

    interface Callback {
        fun onExit()
    }

    private var callback: Callback? = null

    init {
        setMessage("确定退出吗？")
        setButton(BUTTON_POSITIVE, "退出") { _, _ -> callback?.onExit() }
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
