package com.net.bean

class VersionResponse {
    var status: Int = 0
    var configValue: String? = null
}
