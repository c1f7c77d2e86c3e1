package account.api.remote

import com.data.bean.result.ApiResult

/** Runs a server call; a thrown exception (no connection, bad answer) becomes ApiResult.Error. */
suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> =
    try {
        call()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
