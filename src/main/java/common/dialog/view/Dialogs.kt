package common.dialog.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

private fun confirmDialog(activity: Activity, title: String, message: String, onConfirm: () -> Unit): AlertDialog =
    AlertDialog.Builder(activity).setTitle(title).setMessage(message)
        .setNegativeButton("取消", null)
        .setPositiveButton("确定") { _, _ -> onConfirm() }
        .create()

// Mode 0 asks whether to cancel the account, mode 1 asks for the final confirmation.
class LogoutDialogHolder(activity: Activity, mode: Int) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    private var listener: OnConfirmListener? = null
    private val dialog = if (mode == 0) {
        confirmDialog(activity, "注销账号", "注销后账号信息将被清除，是否继续？") { listener?.onConfirm() }
    } else {
        confirmDialog(activity, "确认注销", "注销后无法恢复，确定注销吗？") { listener?.onConfirm() }
    }

    fun setConfirm(listener: OnConfirmListener) {
        this.listener = listener
    }

    fun show() = dialog.show()
}

class DeleteAccountDialogHolder(activity: Activity) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    private var listener: OnConfirmListener? = null
    private val dialog = confirmDialog(activity, "撤销协议", "撤销同意隐私协议后将退出应用，是否继续？") { listener?.onConfirm() }

    fun setConfirm(listener: OnConfirmListener) {
        this.listener = listener
    }

    fun show() = dialog.show()
}

// A must-update dialog has no "later" button and can't be dismissed; its update button keeps it open.
class UpdateDialog(activity: Activity, versionId: String, body: String, downloadUrl: String, mustUpdate: Boolean) {
    private val dialog = AlertDialog.Builder(activity).setTitle("发现新版本 V$versionId").setMessage(body)
        .setPositiveButton("立即更新", null)
        .setCancelable(!mustUpdate)
        .apply { if (!mustUpdate) setNegativeButton("以后再说", null) }
        .create()

    init {
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                if (!mustUpdate) dialog.dismiss()
            }
        }
    }

    fun show() = dialog.show()
}
