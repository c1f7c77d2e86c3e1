package common.privacy.state

import common.utils.tool.Prefs

// Whether the user has agreed to the privacy terms.
object PermissionManager {
    fun setPermission(agreed: Boolean) = Prefs.put("privacy_agreed", agreed)
}
