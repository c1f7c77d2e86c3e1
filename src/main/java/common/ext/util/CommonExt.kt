package common.ext.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import common.util.helper.PermissionHelper
import common.utils.tool.Prefs

fun isLoggedIn() = Prefs.getBoolean("is_login")

// 13812345678 -> 138****5678
fun maskPhone(phone: String?): String =
    if (phone != null && phone.length >= 11) phone.replaceRange(3, 7, "****") else phone.orEmpty()

fun openPage(activity: Activity, block: () -> Unit) = PermissionHelper.runWhenReady(activity, block)

// Sizes the placeholder view to the status bar's height.
fun Activity.showTopBar(view: View) = ImmersionBar.setStatusBarView(this, view)
