/*
 * Small helper singletons: the app version name, the manifest's channel value, a dotted version
 * comparison, and clearing the stored login keys through Prefs. UserManager.getInstance and
 * LoginStore.instance both return the same UserManager object.
 */
package common.utils.tool

import android.content.Context
import android.content.pm.PackageManager
import common.util.helper.AppInfoUtil

object Device {
    fun versionName(): String = AppInfoUtil.getVersionName()
}

object ChannelUtil {
    /**
     * Reads the UMENG_CHANNEL meta-data entry from the app's own manifest, and gives "" when there
     * is no meta-data bundle or no such key.
     */
    fun channelName(context: Context): String = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("UMENG_CHANNEL") ?: ""
}

object VersionUtil {
    // Compares dotted numbers part by part: isNewer("1.2.9", "1.10") is true.
    fun isNewer(current: String, remote: String): Boolean {
        // A part that is not a number counts as 0, so "1.2-beta" compares as 1.0.
        val a = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = remote.split(".").map { it.trim().toIntOrNull() ?: 0 }
        // A missing part also counts as 0, so "1.0" and "1" are equal and the result is false.
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = b.getOrElse(i) { 0 } - a.getOrElse(i) { 0 }
            // The first part that differs decides, and the result is true only when remote is the
            // higher one.
            if (diff != 0) return diff > 0
        }
        return false
    }
}

// The stored user is the login state in Prefs.
object UserManager {
    fun getInstance() = this

    fun clear() = listOf("is_login", "login_token", "login_phone").forEach { Prefs.put(it, null) }
}

object LoginStore {
    fun instance() = UserManager
}
