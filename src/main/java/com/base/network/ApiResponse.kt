package com.base.network

data class ApiResponse<T>(
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null
)
