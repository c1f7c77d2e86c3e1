package common.util.helper

import android.provider.Settings
import com.pelretra.qaizakms.App

object AppInfoUtil {
    fun getVersionName(): String =
        App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionName ?: ""
}

object DeviceUtil {
    fun getDeviceId(): String =
        Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}

object StringUtil {
    fun isEmpty(text: String?) = text.isNullOrEmpty()
}
