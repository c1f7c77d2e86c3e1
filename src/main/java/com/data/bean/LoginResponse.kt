package com.data.bean

data class LoginResponse(
    var token: String? = null,
    var phone: String? = null
)
